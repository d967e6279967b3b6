/*
 * Runs the title menu: it shows a splash logo that shrinks away after a few seconds, loops a
 * card-flip animation, and routes button taps to the game, help, other-apps, privacy-policy and ad
 * screens. Two settings live here, sound on/off and animation speed; both are read from
 * SharedPreferences, shown as button images and written back, speed as soon as it changes and
 * sound when the activity stops. Taps pass through _lock, the _isMultiTap flag and a 100 ms timer
 * so rapid repeats are dropped. A one-stream SoundPool plays the click effect, and BgmManager is
 * given the music resource and the sound flag.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.ralberix.android.Library.Ad.AdManager;
import jp.co.ralberix.android.Library.Bgm.BgmManager;
import jp.co.ralberix.android.Library.Bgm.SoundableMainActivity;
import jp.co.ralberix.android.Library.OtherApps.OtherApp;

/**
 * _lock and checkLockableFlg are not declared here, so they come from the superclasses; both gate
 * the button handlers below.
 */
public class MenuActivity extends SoundableMainActivity implements OnClickListener
{
	//レイアウト
	private ImageButton 	_btnStart;
	private ImageButton 	_btnOtherApp;
	private ImageButton 	_btnHelp;
	private ImageButton 	_btnAnimationSpeed;
	private ImageButton 	_btnSoundOnOff;
	private ImageButton 	_btnPrivacyPolicy;

	GameFeatAppController gfAppController;
	
	/**
	 * Request code for the game screen started from the Start button.
	 */
	final int REQUEST_CODE = 1;

	private boolean			_isSound;
	/**
	 * A multiplier rather than a time: the card flip lasts 200 times this value in milliseconds,
	 * and the same value is passed to the game screen.
	 */
	private float 			_fltAnimationDuration = Define.speed1;
	/**
	 * True for 100 ms after a handled tap; onClick ignores every tap while it is set.
	 */
	private boolean _isMultiTap;
	
	View _frontView;
	View _backView;
	
	/**
	 * Direction of the next card flip: false plays it forward, true reversed; it toggles after
	 * each flip ends.
	 */
	Boolean _isAnimationSetting = false;
	
	/* アクティビティ生成時処理 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//タイトルバーを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//表示するレイアウトの設定
		setContentView(R.layout.activity_menu);
		
        //画面が生成された後にイベント
		findViewById(R.id.layout_menuparent).post(new Runnable() {
		    @Override
		    public void run() {
		    	// Restores the saved speed; setAnimationSpeedBtnImg then writes the same value
		    	// straight back to preferences.
		    	_fltAnimationDuration = getAnimationSpeed();
		    	setAnimationSpeedBtnImg();
		    	
		    	//アニメーションカード処理
		    	CardRotateAnimation();
		    }
		});
		
		//ボタンの設定
		_btnStart = (ImageButton)findViewById(R.id.button_start);
		_btnStart.setOnClickListener(this);
		_btnOtherApp = (ImageButton)findViewById(R.id.button_app);
		_btnOtherApp.setOnClickListener(this);
		_btnHelp = (ImageButton)findViewById(R.id.button_help);
		_btnHelp.setOnClickListener(this);
		_btnPrivacyPolicy = (ImageButton)findViewById(R.id.button_privacypolicy);
		_btnPrivacyPolicy.setOnClickListener(this);
		_btnSoundOnOff = (ImageButton)findViewById(R.id.button_sound);
		_btnSoundOnOff.setOnClickListener(this);
		_btnAnimationSpeed = (ImageButton)findViewById(R.id.button_animetionspeed);
		_btnAnimationSpeed.setOnClickListener(this);
		
		gfAppController = new GameFeatAppController();
		ImageButton imgGameFeat = (ImageButton) findViewById(R.id.gamefeat);
		imgGameFeat.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				gfAppController.show(MenuActivity.this);
			}
		});
		AdManager.getInstance().showGameFeatAd(imgGameFeat);
		imgGameFeat.setImageResource(AdManager.getInstance().getGameFeatBtnImageID(MenuActivity.this));
		
		//SE生成
        createSE();
        // Removes the splash logo 3.5 s after creation; this Handler is created on the main
        // thread, so DeleteLogo runs there.
        Handler hdl=new Handler(); 
        hdl.postDelayed(new splashHandler() , 3500);
        
        //音ボタンイメージの設定
        setSoundButtonImaage();
        
        //BGMの設定
        BgmManager instance = BgmManager.getInstance();
        // Hands BgmManager the URI of the raw bgm resource in this package.
        String fileName = "android.resource://" + getPackageName() + "/" + R.raw.bgm;
        instance.setUri(Uri.parse(fileName));
	}
	
	//ロゴを消す処理
	public void DeleteLogo(){
	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    
	    //ロゴを消す
	    final ImageView logo = (ImageView)findViewById(R.id.logo);
	    // Once the logo is GONE, repeat calls do nothing.
	    if ( logo.getVisibility() == View.VISIBLE){
	        //中心座標
	        Display disp = wm.getDefaultDisplay();
	        // The pivot is half the display size, measured from the logo's own top-left corner,
	        // e.g. a 1080x1920 display gives (540, 960).
	        int px = disp.getWidth() / 2;
	        int py = disp.getHeight() / 2;
	        
	        //アニメーションさせる
	        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, px, py);
	        scale.setAnimationListener(new Animation.AnimationListener() {
	                    public void onAnimationStart(Animation animation){}
	                    public void onAnimationRepeat(Animation animation){}
	                    // Hides the logo for good once it has shrunk; without this it would snap
	                    // back to full size when the animation ends.
	                    public void onAnimationEnd(Animation animation) {
	                    	logo.setVisibility(View.GONE);
	                    }
	            });
	        
	        //アニメーション時間の設定
	        int AnimationDuration = 400;
	        scale.setDuration(AnimationDuration);
	        logo.startAnimation(scale);
	        
	    }
	}
	
    class splashHandler implements Runnable{     
        public void run() {
        	//ロゴスクリーンを消す
            DeleteLogo();
        }     
    }
    
	@Override
	public void onResume(){
		Log.d("BGM", "*****MenuonResume開始");
		super.onResume();

		Log.d("BGM", "*****MenuonResume終了");
	}
	
	@Override
	public void onPause(){
		Log.d("BGM", "*****MenuonPause開始");
		super.onPause();

		Log.d("BGM", "*****MenuonPause終了");
	}
	
	public void onStop(){
		Log.d("BGM", "*****MenuonStop");
		super.onStop();
		
		//画面遷移するときにサウンドを設定値を保持する
		setSound();

		Log.d("BGM", "*****MenuonStop終了");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		Define.cleanupView(findViewById(R.id.layout_menuparent));
		// Releases the click pool; EvtPlaySound must not be relied on after this.
		_SoundPool.release();
		
		//gc実行しとく
		System.gc();
		System.runFinalization();

	}

	public void createSE(){
		// This releases and replaces the pool made by the field initializer. With one stream, at
		// most one click plays at a time.
		_SoundPool.release();
		_SoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);  // 第一引数が同時再生数

		// Only slot 0 is loaded, and EvtPlaySound plays that one ID for every button.
		_intSoundIds[0] = _SoundPool.load(this, R.raw.click_low, 1);

	}
	/*サウンド*/
	private SoundPool _SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	private int[]			_intSoundIds = new int[6];

	@Override
	public void onStart()
	{
		Log.d("BGM", "*****MenuonStart");
		super.onStart();

		ImageButton imgGameFeat = (ImageButton) findViewById(R.id.gamefeat);
		// Runs on every start, so the ad button image and controller are refreshed after returning
		// from another screen.
		imgGameFeat.setImageResource(AdManager.getInstance().getGameFeatBtnImageID(MenuActivity.this));
		gfAppController.activateGF(this, false, false, false);

		Log.d("BGM", "*****MenuonStart終了");
	}

	
	public void setSoundButtonImaage(){
				
		// Reads the stored flag, off on a first launch, then pushes it to the button image and
		// BgmManager.
		_isSound = getSound();

		if(!_isSound) {
			Define.SetImage(_btnSoundOnOff, R.drawable.soundoff, getResources(),true);
		} else {
			Define.SetImage(_btnSoundOnOff, R.drawable.soundon, getResources(),true);
		}
		BgmManager instance;
		instance = BgmManager.getInstance();
		instance.setisSound(_isSound,this);
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		// A tap that cannot take _lock at once is dropped; this return comes before try, so unlock
		// is never called for a lock not taken.
		if (!_lock.tryLock())
		{
			return;
		}

		try
		{
			// A hold count above one means a nested entry on the same thread, which is dropped
			// too; the finally block still releases this hold.
			if (_lock.getHoldCount() != 1)
			{
				return;
			}
			
			// Blocks repeat taps for 100 ms after any handled button.
			if(_isMultiTap) {return;}
		
			//プレイ開始の場合
			if(v == _btnStart)
			{
				//各種チェックを行う
				if(!checkLockableFlg()) return;
				//2重クリック防止
				BtnPushDeley();

				//クリックの音を鳴らす
				EvtPlaySound();

				//MainActivityを呼び出すためのnewと後にデータを渡すためputExtraを行っている。
				Intent _intentMainActivity = new Intent(this, MainActivity.class);
				// MainActivity receives the speed multiplier and the sound flag as extras under
				// these keys.
				_intentMainActivity.putExtra("animation_speed",_fltAnimationDuration);
				_intentMainActivity.putExtra("sound",_isSound);
				
				//MainActivityの呼び出し
				startActivityForResult(_intentMainActivity, REQUEST_CODE);

				
			}
			//他アプリを見るの場合
			else if(v == _btnOtherApp)
			{
				//各種チェックを行う
				if(!checkLockableFlg()) return;
				//2重クリック防止
				BtnPushDeley();

				//クリックの音を鳴らす
				EvtPlaySound();
				ClickOtherApp();
			}
			//ヘルプの場合
			else if(v == _btnHelp)
			{
				//各種チェックを行う
				if(!checkLockableFlg()) return;
				//2重クリック防止
				BtnPushDeley();

				//クリックの音を鳴らす
				EvtPlaySound();
				ClickHelp();
			}
			//プライバシーポリシーの場合
			else if(v == _btnPrivacyPolicy)
			{
				//各種チェックを行う
				if(!checkLockableFlg()) return;
				//2重クリック防止
				BtnPushDeley();

				//クリックの音を鳴らす
				EvtPlaySound();
				ClickPrivacyPolicy();
			}
			//音ボタンの場合
			else if(v == _btnSoundOnOff){

				//2重クリック防止
				BtnPushDeley();

				//SoundのOn/Off
				//音がOFFの場合
				if(!_isSound){
					//OFF→ON
					//クリックの音を鳴らす
					EvtPlaySound();
					_isSound = true;
					
					//音ボタンイメージセット(音ONイメージ)
					Define.SetImage(_btnSoundOnOff, R.drawable.soundon, getResources(),true);
				}else{
					//ON→OFF
					_isSound = false;
					
					//音ボタンイメージセット(音OFFイメージ)
					Define.SetImage(_btnSoundOnOff, R.drawable.soundoff, getResources(),true);
				}
				
				BgmManager instance;
				instance = BgmManager.getInstance();
				// Only BgmManager and the field change here; preferences get the new value in
				// onStop.
				instance.setisSound(_isSound,this);


			}
			//アニメーションスピード変更ボタンの場合
			else if(v == _btnAnimationSpeed)
			{
				//2重クリック防止
				BtnPushDeley();

				//クリックの音を鳴らす
				EvtPlaySound();
				//アニメーションスピード変更
				ClickAnimationSpeed();
			}
		}
		catch (Exception e)
		{
			// Exceptions from any handler are logged and swallowed; finally still unlocks.
			Log.d("error", String.valueOf(e));
		}
		finally
		{
			_lock.unlock();
		}
	}
	
	private Timer _pushdelay;
	
	//ボタン押下後のディレイ処理
	public void BtnPushDeley(){
		
		// Cancels a still-pending timer so only the latest tap's 100 ms window clears the flag.
		if(_pushdelay != null){
			_pushdelay.cancel();
			_pushdelay = null;
		}
		
		_isMultiTap = true;
		// Daemon timer, so it does not keep the process alive; its callback runs off the main
		// thread, hence the post through mHandler.
		_pushdelay = new Timer(true);
		// Bound to the tapping thread, the main thread in onClick, so _isMultiTap is only written
		// from there.
		final Handler mHandler = new Handler();

		_pushdelay.schedule(new TimerTask() {
			//タイマースレッドからメインスレッドへポストする
			public void run() {
				mHandler.post(new Runnable() {
					public void run(){
						_isMultiTap = false;
					}
				});
			}
		},100);
		
	}
	

	//他アプリを見るボタンを押したときの処理
	public void ClickOtherApp()
	{
		//他アプリ画面に遷移する	
		Intent intent = new Intent(this, OtherApp.class);
		startActivity(intent);
	}

	//ヘルプボタンを押したときの処理
	public void ClickHelp()
	{
		//ヘルプ画面に遷移する	
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	//アニメーションスピードのボタンを押したときの処理
	public void ClickAnimationSpeed()
	{
		// Cycles 1.0 → 0.8 → 0.6 → 0.4 → 0.2 → 1.0. Exact float compares hold because values only
		// come from these constants. Any other stored value leaves the speed unchanged.
		if(Define.speed1 == _fltAnimationDuration)
		{
			_fltAnimationDuration = Define.speed2;
		}else if(Define.speed2 == _fltAnimationDuration)
		{
			_fltAnimationDuration = Define.speed3;
		}else if(Define.speed3 == _fltAnimationDuration)
		{
			_fltAnimationDuration = Define.speed4;
		}else if(Define.speed4 == _fltAnimationDuration)
		{
			_fltAnimationDuration = Define.speed5;
		}else if(Define.speed5 == _fltAnimationDuration)
		{
			_fltAnimationDuration = Define.speed1;
		}
		
		// Updating the image also saves the new speed to preferences.
		setAnimationSpeedBtnImg();
	}

	//アニメーションボタンのイメージの設定
	public void setAnimationSpeedBtnImg()
	{
		// A value matching no constant leaves the image unchanged, but setAnimationSpeed still
		// saves it.
		if(Define.speed1 == _fltAnimationDuration)
		{
			Define.SetImage(_btnAnimationSpeed, R.drawable.speed1, getResources(),true);
		}else if(Define.speed2 == _fltAnimationDuration)
		{
			Define.SetImage(_btnAnimationSpeed, R.drawable.speed2, getResources(),true);
		}else if(Define.speed3 == _fltAnimationDuration)
		{
			Define.SetImage(_btnAnimationSpeed, R.drawable.speed3, getResources(),true);
		}else if(Define.speed4 == _fltAnimationDuration)
		{
			Define.SetImage(_btnAnimationSpeed, R.drawable.speed4, getResources(),true);
		}else if(Define.speed5 == _fltAnimationDuration)
		{
			Define.SetImage(_btnAnimationSpeed, R.drawable.speed5, getResources(),true);
		}
		
		//プリファレンスへ状態設定
		setAnimationSpeed();

	}
	
	//アニメーションスピードの設定
	public void setAnimationSpeed()
	{
		//フラグメンバの設定
		SharedPreferences pref = getSharedPreferences("animation_speed",MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat("animation_speed",_fltAnimationDuration);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	//アニメーションスピードの取得
	public float getAnimationSpeed()
	{
		SharedPreferences pref = getSharedPreferences("animation_speed",MODE_PRIVATE);

		// Falls back to Define.speed1 when nothing has been saved.
		return pref.getFloat("animation_speed", Define.speed1);
	}
	

	//サウンドの設定
	public void setSound()
	{
		//フラグメンバの設定
		SharedPreferences pref = getSharedPreferences("sound",MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("sound",_isSound);
		editor.commit();
	}
	
	//サウンドの取得
	public boolean getSound()
	{
		SharedPreferences pref = getSharedPreferences("sound",MODE_PRIVATE);

		// Defaults to false, so sound starts off until the user turns it on.
		return pref.getBoolean("sound", false);
	}

	//プライバシーポリシーを押したときの処理
	public void ClickPrivacyPolicy()
	{
		Uri uri = Uri.parse("http://www.company-site.example/sub4.html");
		// startActivity throws if no app handles ACTION_VIEW for this URI, and onClick's catch
		// logs it.
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);

	}
	
	
	//メニュー画面カードまとめ
	public void CardRotateAnimation(){
		 // Looked up on each flip; if either card view or the frame is missing,
		 // switchFrontBackView returns without animating, which ends the loop.
		 _frontView = findViewById(R.id.image_animetioncard);
		 _backView = findViewById(R.id.image_animetioncard_back);
		 
		 //アニメーションスイッチ
		 switchFrontBackView(_isAnimationSetting);
		
	}
	
	
	//アニメーションスイッチ
	public void switchFrontBackView(boolean isReverse){
		
		FrameLayout baseFrameLayout = (FrameLayout) findViewById(R.id.layout_animetion);
		
		if (_frontView == null || _backView == null || baseFrameLayout == null) {
			return;
		}else{
			// Flip time scales with the speed multiplier, e.g. 0.5 gives 100 ms and 1.0 gives 200
			// ms.
			int AnimationDuration = (int)(200 * _fltAnimationDuration);
			
			//アニメーション設定
			FrontBackSwitchAnimatorMenu animator = new FrontBackSwitchAnimatorMenu(_frontView, _backView, _backView.getWidth() / 2, _backView.getHeight() / 2, AnimationDuration);
			
			//アニメーションリスナを設定
		    animator.setAnimationListener(new Animation.AnimationListener() {
		            	// 開始
		                public void onAnimationStart(Animation animation){
		                }
		                // 繰り返し
		                public void onAnimationRepeat(Animation animation){
		                }
		                // 終了
		                public void onAnimationEnd(Animation animation) {
		                	// Chains the next flip, so the card keeps flipping back and forth.
		                	FinishSwitchFrontBackView();
		                }
		        	});
		        
			//アニメーション開始
			//カードを戻す場合
			if(isReverse){
				animator.reverse();
			}
			
			// Animates the parent frame, not the card views themselves.
			baseFrameLayout.startAnimation(animator);

		}
	}
	
	//アニメーションスイッチの終了処理　次の処理
	public void FinishSwitchFrontBackView(){
		//カードめくる
		if(!_isAnimationSetting){
			// Toggles direction so forward and reversed flips alternate.
			_isAnimationSetting = true;
		}else{
			_isAnimationSetting = false;
		}
	
		CardRotateAnimation();
	}



    //イベント時のサウンド再生
    public void EvtPlaySound(){
        // Plays nothing while sound is off; failures from play are printed and ignored.
        if(_isSound)
        {
        	int _intId = _intSoundIds[0];
        	try
            {
               _SoundPool.play(_intId, 100.0f, 100.0f, 1, 0, 1.0f);
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }



}
