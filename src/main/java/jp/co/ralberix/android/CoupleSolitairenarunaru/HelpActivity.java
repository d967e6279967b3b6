/*
 * A help screen: a ViewPager of help pages, a page-number label, and a row of dot indicators, one
 * per Define.helpPage. onCreate builds the dots, sets the pager's adapter with this activity as
 * its page listener, and wires a back button that finishes the activity only while it holds the
 * inherited _lock and checkLockableFlg allows it. When the pager settles, the label and dot
 * colours follow the current page. onDestroy strips drawables and listeners from the root view
 * tree.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.ralberix.android.Library.Bgm.FragmentSoundableActivity;

public class HelpActivity extends FragmentSoundableActivity implements ViewPager.OnPageChangeListener{
	private ViewPager _viewPager;
	private TextView _txtPageNo;
	/**
	 * Sized to Define.helpPage (7) and filled by createPageControl, which must run before
	 * onPageScrollStateChanged indexes into it.
	 */
	private TextView[] _txtPageControl = new TextView[Define.helpPage];
	
	/** 画面が生成されたときに呼び出される */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);

		createPageControl();
		createScrollView();
		
		//ページ数表示
		_txtPageNo = (TextView)findViewById(R.id.text_page);
		
		//戻るボタン
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If tryLock fails, the tap is dropped; a hold count above one means the lock was
				// already held here, and the early return still unlocks in finally.
				if(_lock.tryLock()){
					try{
						if(_lock.getHoldCount() == 1){
							if(checkLockableFlg()){
								finish();
							}
						}else{
							return;
						}
					}catch(Exception e){
						Log.d("error", String.valueOf(e));
					}finally{
						_lock.unlock();
					}
				}
			}
		});
	}
	
	/** 画面が終了するときに呼び出される(終了要求に対して) */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Called after super.onDestroy, on the root view of activity_help.
		Define.cleanupView(findViewById(R.id.root));
		System.gc();
		System.runFinalization();
	}

	/*-
	* ページコントロールの生成
	*/
	public void createPageControl(){
		
		LinearLayout layoutPageControl = (LinearLayout)findViewById(R.id.layout_pagecontrol);
		
		for(int i = 0; i < Define.helpPage ; i++){
			_txtPageControl[i] = new TextView(this);
			// Adds one dot glyph per page, each at text size 40.
			_txtPageControl[i].setText("\u30FB");
			_txtPageControl[i].setTextSize(40f);
			// Only the first dot is fully opaque, to match the pager opening at page 0.
			if(i != 0){
				pageCtrlColor(_txtPageControl[i],false);
			}else{
				pageCtrlColor(_txtPageControl[i],true);
			}
			layoutPageControl.addView(_txtPageControl[i]);
		}
	}
	
	/*-
	* ページコントロールの色を変える
	*/
	public void pageCtrlColor(TextView txtView,Boolean alpha){
		if(alpha){
			txtView.setTextColor(Color.argb(255, 255, 255, 255));
		}else{
			// Alpha 127 of 255 shows the other pages' dots about half transparent.
			txtView.setTextColor(Color.argb(127, 255, 255, 255));
		}
	}
	
	/*-
	* スクロールビューの生成
	*/
	public void createScrollView(){
		_viewPager = (ViewPager)findViewById(R.id.pager);
		_viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager()));
		_viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Updates only while the pager settles. The page index is zero-based and shown plus one.
		if(state == ViewPager.SCROLL_STATE_SETTLING){
			int page = _viewPager.getCurrentItem();
			_txtPageNo.setText(String.valueOf(page + 1) + "/" + Define.helpPage);
			for(int i = 0; i < Define.helpPage ; i++){
				if(page == i){
					pageCtrlColor(_txtPageControl[i],true);
				}else{
					pageCtrlColor(_txtPageControl[i],false);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}
}
