/*
 * Formats a ranking time, read as milliseconds from the first pair's value, as
 * minutes:seconds.milliseconds, e.g. 83456 gives 01:23.456. Only the first pair is read, and an
 * empty list throws.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.util.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.ralberix.android.Library.Ranking.RankingDispValue;

public class RankingDispValue2 extends RankingDispValue {
	private static final long serialVersionUID = 1L;

	//Dispするときのフォーマット
	public String onDisp(ArrayList<Pair<String,Long>> values){
		//時間単位を秒に変換する
		Long timeTmp = values.get(0).second;
		
		//秒
		float time = timeTmp / 1000.0f;
		
		//秒（整数部）
		int sec = (int) time;
		
		// Milliseconds left after whole seconds, e.g. 83456 - 83000 = 456.
		double tmp = timeTmp - sec * 1000L;
		
		//ミリ秒
		int milli_sec = (int) tmp;
		// Splits whole seconds into minutes and remainder, 83 gives 1 min 23 s; "00" pads minutes
		// to two digits without capping them, so 125 minutes prints as 125.
		int min = sec / 60;
		sec -= min * 60;
		
	    DecimalFormat deciform = new DecimalFormat("00");
	    DecimalFormat deciform_msec = new DecimalFormat("000");

	    return (String.valueOf(deciform.format(min))+":"+String.valueOf(deciform.format(sec))+"."+(String.valueOf(deciform_msec.format(milli_sec))));
	}
}
