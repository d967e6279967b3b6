/*
 * Measures elapsed play time in seconds and writes it as mm:ss plus a fraction into two text
 * views. start records a wall-clock start and starts a LoopEngine built with this timer. update
 * sets _fltCurrentTime to _fltLossTimer plus the time since the start and redraws it. pause adds
 * the running time to _fltLossTimer and stops the loop, and resume restarts it from a fresh start
 * time. getLastTime shows the final value in yellow and returns it in milliseconds.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.graphics.Color;
import android.widget.TextView;

import java.text.DecimalFormat;

public class GameTimer {
	private float _fltCurrentTime  = 0;
	private long startDate;							  //開始時刻
	/**
	 * One engine, made with this timer, is started and stopped again on every start, stop, pause
	 * and resume.
	 */
	private LoopEngine loopEngine = new LoopEngine(this);
	private float _fltLossTimer = 0;         //ロス時間
	private Boolean _isTimerProcess = false; //タイマー処理中
	private TextView _txtTimer;
	private TextView _txtminTimer;
	
	public GameTimer(MainActivity mainActivity){
		_txtTimer = (TextView)mainActivity.findViewById(R.id.textview_timer);
		_txtminTimer = (TextView)mainActivity.findViewById(R.id.textview_timer_min); 
	}

	public void setTextView(TextView txtTimer,TextView txtminTimer){
		_txtTimer = txtTimer;
		_txtminTimer = txtminTimer;
	}

	/**ゲーム開始*/
	public void start(){
		startDate = System.currentTimeMillis();
		
		//ループ処理
		loopEngine.start();
		
		_isTimerProcess = true;
	}
	
	/**タイマーのリセット*/
	public void reset(){
		_txtTimer.setTextColor(Color.WHITE);
		_txtminTimer.setTextColor(Color.WHITE);
		_fltCurrentTime  = 0;
		_fltLossTimer = 0;
		startDate = 0;
		// pause leaves _isTimerProcess true, so a reset after a pause still stops the engine.
		if(_isTimerProcess){
			stop();
		}
		
		DispTime();
	}
	
	/**タイマーの停止*/
	public void stop(){
		loopEngine.stop();
		_isTimerProcess = false;
	}
	
	/**menu表示：タイマー一時停止*/
	public void pause() {
		loopEngine.stop();

		// ミリ秒に変換
		long time = System.currentTimeMillis() - startDate;
		// ミリ秒
		int milli_sec = (int)(time%1000);
		DecimalFormat deciform= new DecimalFormat("000");

		// Milliseconds become seconds through a string: 65432 ms gives "65.432" and then 65.432f.
		String tmp = String.valueOf(time/1000)+"." + deciform.format(milli_sec); 
		float Nowtime = Float.valueOf(tmp).floatValue();
		_fltLossTimer += Nowtime;

		// The paused time now lives only in _fltLossTimer; the next update rebuilds the total from
		// it.
		_fltCurrentTime  = 0;
		startDate = 0;
	}

	/**menu非表示：タイマー再開*/
	public void resume() {
		startDate = System.currentTimeMillis();
		
		//ループ処理
		loopEngine.start();
	}

	/**ゲーム終了時のタイマー表示および停止処理*/
	public float getLastTime(){
		// 秒
		int sec = (int) _fltCurrentTime;
		// 千分の一秒
		double tmp = (_fltCurrentTime - sec) * 1000;
		// 125.5 s gives sec 125 and milli_sec 500; after the minute split it shows "02:05" and
		// "500" and returns about 125500.
		int milli_sec  = (int)tmp;
		//秒を分に変換
		int min = sec / 60;
		sec -= min * 60;
		DecimalFormat deciform= new DecimalFormat("00");
		DecimalFormat deciform_msec= new DecimalFormat("000");
		//経過時間を表示
		_txtTimer.setText(String.valueOf(deciform.format(min))+ ":"
				 + String.valueOf(deciform.format(sec)));
		_txtminTimer.setText(String.valueOf(deciform_msec.format(milli_sec)));

		// クリアした時はタイマーを黄色に変更
		_txtTimer.setTextColor(Color.YELLOW);
		_txtminTimer.setTextColor(Color.YELLOW);
		return _fltCurrentTime * 1000;
	}
	
	/**タイマー表示*/
	public void DispTime(){
		int sec;	//秒
		int min;	//分
		double dbSwap; 
		double tmp; 
		int milli_sec; //千分の一秒
		
		// 秒
		sec = (int) _fltCurrentTime;
		// 千分の一秒
		dbSwap = _fltCurrentTime - sec;
		// The fraction is turned into thousandths with a tiny offset, and dividing by 100 keeps
		// only tenths: 3.27 s gives 270 and then 2.
		tmp = (1000 * dbSwap + 0.0000005);
		milli_sec  = (int)tmp;
		milli_sec /= 100;
		//秒を分に変換
		min = sec / 60;
		sec -= min * 60;
		DecimalFormat deciform= new DecimalFormat("00");
		//経過時間を表示
		_txtTimer.setText(String.valueOf(deciform.format(min))+ ":"
				 + String.valueOf(deciform.format(sec)));
		_txtminTimer.setText(String.valueOf(milli_sec));
	}

	public void update(){
		long time = System.currentTimeMillis() - startDate;
		// 5940000 ms is 99 minutes; past that point updates stop, so the display stays at its last
		// value below 99:00.
		if(time <=  5940000){
			// ミリ秒
			int milli_sec = (int)(time%1000);
			DecimalFormat deciform= new DecimalFormat("000");

			String tmp = String.valueOf(time/1000)+"." + deciform.format(milli_sec); 
			float Nowtime = Float.valueOf(tmp).floatValue();
			_fltCurrentTime = _fltLossTimer + Nowtime; 

			DispTime();
		}
	}
	
	/**
	 * True from start until stop or reset; pause and resume do not change it.
	 */
	public Boolean getCurrentTimerProcessing(){
		return _isTimerProcess;
	}
}
