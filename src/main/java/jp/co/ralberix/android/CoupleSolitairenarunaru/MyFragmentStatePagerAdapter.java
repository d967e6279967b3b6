/*
 * Supplies the help screen's pager with its pages, Define.helpPage in all.
 * FragmentStatePagerAdapter calls getItem when a page needs a fragment and saves and discards the
 * state of pages moved off screen, so getItem builds a new instance on each call.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

//ヘルプのページを設定する
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public MyFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        //ページごとの内容を設定する
        Fragment fragment = null;
        // Pages 0–6 map to Flagment1–Flagment7, and Define.helpPage must stay at 7 to match. Any
        // other index falls back to the first page.
        switch (index) {
            case 0:
                fragment = new Flagment1();
                break;
            case 1:
                fragment = new Flagment2();
                break;
            case 2:
                fragment = new Flagment3();
                break;
            case 3:
                fragment = new Flagment4();
                break;
            case 4:
                fragment = new Flagment5();
                break;
            case 5:
                fragment = new Flagment6();
                break;
            case 6:
                fragment = new Flagment7();
                break;
            default:
                fragment = new Flagment1();
        }

        return fragment;
    }

      
    //ページ数
    @Override
    public int getCount() {
        // Sets how many pages the pager shows; getItem is asked for indexes from 0 to this value
        // minus one.
        return Define.helpPage;
    }

}
