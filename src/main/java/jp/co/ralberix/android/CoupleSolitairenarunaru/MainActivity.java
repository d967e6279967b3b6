/*
 * Runs the game screen of a solitaire card game. It wires the board buttons and a mode-selection
 * popup to a ManagerGame, guards input against double taps, open dialogs and running animations,
 * and hands cleared results to a local ranking. Control starts in onCreate, which shows the mode
 * popup once the layout is attached; picking a mode or starting a new game makes cards touchable
 * and shows the talon, plus the shuffle button when shuffle is enabled. ManagerGame reports back
 * through onCleared, onGameOver and onFinishCardData, and the ranking calls onShowRank or
 * onRegistRank, which open RankingActivity with the mode key built in onCleared. Boolean flags
 * shared by the click, key and dialog handlers decide whether input is accepted, and timers on
 * daemon threads post back to the main thread to clear the tap guard and to cycle the shuffle
 * button's frames.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ralberix.android.Library.Ad.AdManager;
import jp.co.ralberix.android.Library.Ad.AdRootView;
import jp.co.ralberix.android.Library.Bgm.SoundableActivity;
import jp.co.ralberix.android.Library.BitmapCache.BitmapCache;
import jp.co.ralberix.android.Library.Ranking.Ranking;
import jp.co.ralberix.android.Library.Ranking.RankingActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends SoundableActivity
	implements View.OnClickListener, Ranking.OnRankInDialogListener, ManagerGame.onGameManagerActionListener{
	/**
	 * Created in onCreate; every game action and sound, and the _isAnimationNow and _isGameNow
	 * flags read here, go through it.
	 */
	private ManagerGame _MngGame;
	// コントロール用変数
	private Timer _pushdelay;
	/**
	 * One-shot 3000 ms timer that starts the frame cycle; shuffleAnimationDeley replaces it on
	 * each call, and onDestroy cancels it.
	 */
	private Timer _timerdelay;
	/**
	 * Repeating 150 ms timer that drives ShuffleAnimation; at most one is live, because every
	 * start cancels the previous one.
	 */
	private Timer _ShuffleAnimationtimer;
	/**
	 * Built in onCreate with the eight mode keys; onCleared registers times into it, and the
	 * ranking screens receive its key.
	 */
	private Ranking _ranking;

	
	private ImageButton _btnNewGame;// 新規ゲーム
	private ImageButton _btnShuffle;// 山札
	private ImageButton _btnReturnMenu;// メインメニュー
	private ImageButton _btnSelectMode;// モード変更ボタン
	private ImageButton _btnRanking;// ランキングボタン
	private ImageButton _btnHelp;// ヘルプボタン
	
	// モードセレクト用
	private ImageButton _btnMode1;
	private ImageButton _btnMode2;
	private ImageButton _btnMode3;
	private ImageButton _btnMode4;
	private ImageButton _btnModeShuffleOnOff;
	private View _viewSelectMode;
	private PopupWindow _popupWindowMode;
	/**
	 * Starts true, but createSelectMode overwrites it from preferences. It is read at each game
	 * start to decide whether the shuffle button appears, and it is passed to SelectModeBtnTouch.
	 */
	private boolean _isShuffleOn = true;
	/**
	 * Set by onCleared; while true, clicks on the shuffle button are ignored. It is reset whenever
	 * a new game or mode selection begins.
	 */
	private boolean _isGameClear = false;
	/**
	 * True only between a game start and onCleared or onGameOver; only then are clicks forwarded
	 * to ManagerGame.CardTouch.
	 */
	private boolean _isCardTouch = false;
	/**
	 * True while one of the three confirmation dialogs is open; onClick and onKeyDown ignore input
	 * until a dialog button clears it.
	 */
	private boolean _isShowDialog = false;
	/**
	 * Set by BtnPushDeley and cleared 100 ms later, so repeated taps within that window are
	 * dropped.
	 */
	private boolean _isMultiTap = false;
	private ImageView _imgTalon;

	
	// シャッフルアニメーションの実行を遅らせるための処理
	private final Runnable delayFunc = new Runnable() {
		@Override
		public void run() {
			String strTmp = "btn_shuffle" + 1;
			int imageViewId = getResources().getIdentifier(strTmp, "drawable", getPackageName());
			CreateShuffleAnimationBitmap();
			BitmapCache _cache = BitmapCache.getInstance();
			_btnShuffle.setImageBitmap(_cache.getImage(imageViewId));
		}
	};
	// シャッフルアニメーション用変数
	private int _ShuffleAnimationCnt = 1;
	
	
	// 開始モード表記
	String _CurrentMode = null;
	@Override
	/**初期化処理*/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバー削除
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		
		// ビットマップキャッシュを用意
		BitmapCache _cache = BitmapCache.getInstance();
		// The LRU store is set up on the application context first, and the card back image is
		// then put in the shared cache.
		_cache.setLruCache(getApplicationContext());
		_cache.setImage(R.drawable.back);

		
		// ゲーム運営を管理
		_MngGame = new ManagerGame(this);
		// Registers this activity for the onCleared, onGameOver and onFinishCardData callbacks.
		_MngGame.setOnGameManagerListener(this);
		
		// ボタン初期化-----------------------------------------------------
		_btnNewGame = (ImageButton)this.findViewById(R.id.imagebutton_newgame);
		_btnNewGame.setOnClickListener(this);
		_btnShuffle = (ImageButton)this.findViewById(R.id.imagebtn_shuffle);
		_btnShuffle.setOnClickListener(this);
		// The shuffle button and the talon stay hidden until a game starts.
		_btnShuffle.setVisibility(View.INVISIBLE);
		_btnSelectMode = (ImageButton)this.findViewById(R.id.imagebutton_modeselect);
		_btnSelectMode.setOnClickListener(this);
		_imgTalon = (ImageView)this.findViewById(R.id.image_talon);
		_imgTalon.setVisibility(View.INVISIBLE);
		_btnReturnMenu = (ImageButton)this.findViewById(R.id.imagebutton_menu);
		_btnReturnMenu.setOnClickListener(this);
		_btnRanking = (ImageButton)this.findViewById(R.id.imagebutton_ranking);
		_btnRanking.setOnClickListener(this);
		_btnHelp = (ImageButton)this.findViewById(R.id.imagebutton_help);
		_btnHelp.setOnClickListener(this);
		ScrollView view = (ScrollView)findViewById(R.id.scroll_place);
		
		// 各種オプション値の取得
		Intent intent = getIntent();
		// Options come from the launching intent; without extras, the speed falls back to
		// Define.speed1 and sound is off.
		_MngGame._fltAnimationSpeed = intent.getFloatExtra("animation_speed", Define.speed1);
		_MngGame._isSound = intent.getBooleanExtra("sound", false);

		//モードセレクト画面表示
		createSelectMode();
		// Showing the popup is deferred with post on the activity's own layout, so it runs once
		// that layout is attached. A PopupWindow shown against a view that has no window token yet
		// throws, and the popup's own view has no window until the popup shows.
		findViewById(R.id.layout_parent).post(new Runnable() {
            @Override
            public void run() {
                _popupWindowMode.showAtLocation((View)findViewById(R.id.layout_parent), Gravity.CENTER_VERTICAL, 0, 0);
                // New game and mode select are dimmed and disabled while the popup covers the
                // board.
                setBtnAlpha(false);
            }
        });

		// 超容量端末の場合広告を表示しない
	    int intKindle = Define.KINDLE_CHECK;
	    // Ads are set up only when Define.KINDLE_CHECK is 0; otherwise only a log line is written.
	    if(intKindle == 0)
	    {
			// 広告関連の処理
			AdManager adManager = AdManager.getInstance();
			adManager.getAdPattern(this);
			adManager.setAdRoot( (AdRootView)findViewById(R.id.adRoot));
			adManager.setOnAdManagerActionListener(new AdManager.onAdManagerActionListener() {
				@Override
				public void onGetAdPattern() {
					// runOnUiThread makes rotateAd run on the main thread, whichever thread
					// delivers the pattern callback.
					runOnUiThread( new Runnable() {
						@Override
						public void run() {
							adManager.rotateAd();
						}
					});
				}
			});
	    }
		else
		{Log.i("Ad","non");}
		
		// ランキングの作成
		String[] keys = { 
				"mode_3_S," + this.getString(R.string.mode_3_S), "mode_4_S," + this.getString(R.string.mode_4_S),
				"mode_5_S," + this.getString(R.string.mode_5_S), "mode_6_S," + this.getString(R.string.mode_6_S),
				"mode_3," + this.getString(R.string.mode_3), "mode_4," + this.getString(R.string.mode_4),
				"mode_5," + this.getString(R.string.mode_5), "mode_6," + this.getString(R.string.mode_6)
		};
		// Names the lastTime field that onCleared fills with the clear time. Each entry in keys
		// above is "<ranking key>,<label>", and the "_S" keys match the keys onCleared builds for
		// shuffle games, e.g. MODE_1 with shuffle gives "mode_3_S".
		String[] FieldInfos = {
				"1,lastTime,asc"
		};

		RankingDispValue2 dispValue = new RankingDispValue2();
		_ranking = new Ranking(54, "CoupleSolitaireNarunaru", keys, FieldInfos, dispValue);	// クリアスピード順
		_ranking.setOnRankInDialogListener(this);
		// Preloads the eight shuffle frames before any animation asks for them.
		CreateShuffleAnimationBitmap();
	}


	/**
	 * Inflates the mode popup and registers this activity as click listener for its four mode
	 * buttons and the shuffle toggle, so their clicks arrive in onClick like the main buttons. The
	 * toggle state is restored from preferences before the button images are chosen.
	 */
	public void createSelectMode()
	{
		//ポップアップ画面作成
		 _viewSelectMode = getLayoutInflater().inflate(R.layout.mode_popup, null);
		 _popupWindowMode = new PopupWindow(_viewSelectMode,
				 LinearLayout.LayoutParams.WRAP_CONTENT,
				 LinearLayout.LayoutParams.WRAP_CONTENT);
		 
		 _btnMode1 = (ImageButton)_viewSelectMode.findViewById(R.id.imagebtn_mode1);
		 _btnMode2 = (ImageButton)_viewSelectMode.findViewById(R.id.imagebtn_mode2);
		 _btnMode3 = (ImageButton)_viewSelectMode.findViewById(R.id.imagebtn_mode3);
		 _btnMode4 = (ImageButton)_viewSelectMode.findViewById(R.id.imagebtn_mode4);
			_btnModeShuffleOnOff = (ImageButton)_viewSelectMode.findViewById(R.id.imagebtn_shuffle_onoff);
		 _btnMode1.setOnClickListener(this);
		 _btnMode2.setOnClickListener(this);
		 _btnMode3.setOnClickListener(this);
		 _btnMode4.setOnClickListener(this);
		 _btnModeShuffleOnOff.setOnClickListener(this);
		 _isShuffleOn = getPrefModeView();
		 setModeButtonImage();
	}

	@Override
	/** 戻るボタン制御 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (_MngGame._isAnimationNow || _isShowDialog || _isMultiTap)
		{
			// 何もしない
		}
		else
		{
			if(keyCode == KeyEvent.KEYCODE_BACK) // 携帯の戻るボタン
			{
				_MngGame.EvtPlaySound(Define.sound_alert);
				showHomeButtonDialog();
				result = true;
			}
		}
		
		return result;
	}

	/** クリックイベント（インタフェースOnClickListener） */
	@Override
	public void onClick(View v) {
		
		// Single dispatcher for board buttons, popup buttons and card views. tryLock drops the
		// click at once when another thread holds the lock, and the hold-count check runs the body
		// only for the outermost call on this thread. Any exception is logged and swallowed, and
		// finally releases the lock on every path.
		if (_lock.tryLock())
		{
			try {
				if( _lock.getHoldCount( ) == 1 )
				{
					if (_MngGame._isAnimationNow) return;
					if (_isShowDialog) return;// ダイアログ表示中は何もしない
					if (_isMultiTap) return;// 連打している間は何もしない

					// The card-touch path does not return, so the view still goes through the
					// button checks below; when CardTouch reports true, the shuffle animation is
					// restarted.
					if (_isCardTouch) // ゲーム中のみ
					{
						if(_MngGame.CardTouch(v)) //タッチ制御が必要か？
						{
							shuffleAnimationDeley();
						}
					}
					
					if (v == _btnHelp) 
					{
						// When checkLockableFlg reports false, the click stops here.
						if (!checkLockableFlg()) return;// 連打している間は何もしない
						_MngGame.EvtPlaySound(Define.sound_click);
						ClickHelp();
					}

					// 新規ゲームが押されたら----------------------------------------------------------
					if ( v == _btnNewGame ){
						// Both branches start the tap guard and restart the shuffle animation
						// first. During a game, the start waits for the confirmation dialog;
						// otherwise it happens immediately.
						BtnPushDeley();
						shuffleAnimationDeley();
						if (_MngGame._isGameNow) {//ゲーム中なら
							_MngGame.EvtPlaySound(Define.sound_alert);
							showNewGameDialog();// 新規ゲームしていいか
						}
						else {
						// ゲームスタート
							_MngGame.EvtPlaySound(Define.sound_gamestart);
							// The shuffle button appears only when shuffle is enabled; the talon
							// always appears.
							if (_isShuffleOn)
							{
								_btnShuffle.setVisibility(View.VISIBLE);
							}
							_imgTalon.setVisibility(View.VISIBLE);
							_MngGame.start();// ゲームスタート
							_isGameClear = false;
							_isCardTouch = true;// カードタッチ可能
						}
					}
					
					// モード変更ボタンが押されたら----------------------------------------------------------
					if ( v == _btnSelectMode ){
						
						// ボタンの連打防止処理
						BtnPushDeley();
						shuffleAnimationDeley();
						if (_MngGame._isGameNow) {//ゲーム中なら
							_MngGame.EvtPlaySound(Define.sound_alert);
							showModeSelectDialog();// モード変更していいか
						}
						else {
							// Returning to mode selection hides the talon, shuffle button and game
							// mode image, and clears the cleared flag so the next game starts
							// fresh.
							_MngGame.EvtPlaySound(Define.sound_click);
							//モードセレクト画面表示
			                _popupWindowMode.showAtLocation((View)findViewById(R.id.layout_parent), Gravity.CENTER_VERTICAL, 0, 0);
							setBtnAlpha(false);
			                _imgTalon.setVisibility(View.INVISIBLE);
							_btnShuffle.setVisibility(View.INVISIBLE);
							_MngGame.ModeSelectTouch();// モードセレクトに移動
							_isGameClear = false;
							ImageView GameModeimage = (ImageView)findViewById(R.id.image_gamemode);
							GameModeimage.setVisibility(View.INVISIBLE);

						}
					}
					if ( v == _btnRanking ){
						if (!checkLockableFlg()) return;// 連打している間は何もしない
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_click);
						ClickRanking();
					}
					// 山札がタッチされたら----------------------------------------------------------
					if ( v == _btnShuffle && !_isGameClear) {
						if(_popupWindowMode.isShowing()) return;
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_gamestart);
						shuffleAnimationDeley();
						_MngGame.ShuffleTouch();
						
						_btnShuffle.setVisibility(View.INVISIBLE);
					}
					if ( v == _btnModeShuffleOnOff ){
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_click);
						// The flipped toggle is saved immediately, and the popup images are
						// swapped to match.
						if(_isShuffleOn)
						{
							_isShuffleOn = false;
						}
						else
						{
							_isShuffleOn = true;
						}
						setPrefModeView();
						setModeButtonImage();
					}
					// The four mode branches differ only in the Define.MODE_ constant passed to
					// SelectModeBtnTouch. Each closes the popup, re-enables the dimmed buttons,
					// makes cards touchable and shows the shuffle button according to the toggle.
					if (v ==_btnMode1)
					{
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_gamestart);
						shuffleAnimationDeley();
		                _popupWindowMode.dismiss();
		                setBtnAlpha(true);
						_MngGame.SelectModeBtnTouch(Define.MODE_1,_isShuffleOn);
						_imgTalon.setVisibility(View.VISIBLE);
						_isCardTouch = true;
						if (_isShuffleOn)
						{
							_btnShuffle.setVisibility(View.VISIBLE);
						}
						else
						{
							_btnShuffle.setVisibility(View.INVISIBLE);
						}
					}
					else if (v ==_btnMode2)
					{
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_gamestart);
						shuffleAnimationDeley();
		                _popupWindowMode.dismiss();
		                setBtnAlpha(true);
						_MngGame.SelectModeBtnTouch(Define.MODE_2,_isShuffleOn);
						_imgTalon.setVisibility(View.VISIBLE);
						_isCardTouch = true;
						if (_isShuffleOn)
						{
							_btnShuffle.setVisibility(View.VISIBLE);
						}
						else
						{
							_btnShuffle.setVisibility(View.INVISIBLE);
						}
					}
					else if (v ==_btnMode3)
					{
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_gamestart);
						shuffleAnimationDeley();
		                _popupWindowMode.dismiss();
		                setBtnAlpha(true);
						_MngGame.SelectModeBtnTouch(Define.MODE_3,_isShuffleOn);
						_imgTalon.setVisibility(View.VISIBLE);
						_isCardTouch = true;
						if (_isShuffleOn)
						{
							_btnShuffle.setVisibility(View.VISIBLE);
						}
						else
						{
							_btnShuffle.setVisibility(View.INVISIBLE);
						}
					}
					else if (v ==_btnMode4)
					{
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_gamestart);
						shuffleAnimationDeley();
		                _popupWindowMode.dismiss();
		                setBtnAlpha(true);
						_MngGame.SelectModeBtnTouch(Define.MODE_4,_isShuffleOn);
						_imgTalon.setVisibility(View.VISIBLE);
						_isCardTouch = true;
						if (_isShuffleOn)
						{
							_btnShuffle.setVisibility(View.VISIBLE);
						}
						else
						{
							_btnShuffle.setVisibility(View.INVISIBLE);
						}
					}
					// メインメニューへ戻るボタンが押されたら----------------------------------------------------------
					if ( v == _btnReturnMenu) {
						// Leaving happens only in the confirmation dialog's positive branch.
						BtnPushDeley();
						_MngGame.EvtPlaySound(Define.sound_alert);
						showHomeButtonDialog();
					}
				}
			}
			catch (Exception e)
			{
				Log.d("error", String.valueOf(e));
			}
			finally {
				_lock.unlock();
			}
		}
	}

	/** クリックした時の挙動制御 */
	public void BtnPushDeley() {
		// Starts a 100 ms window during which _isMultiTap blocks input; a pending window is
		// cancelled first, so each new tap restarts the full 100 ms. The Handler belongs to the
		// calling thread, the main thread for click handlers. The timer task posts to it, so the
		// flag is cleared there rather than on the timer's daemon thread.
		if (_pushdelay != null)	{
			_pushdelay.cancel();
			_pushdelay = null;
		}
		_isMultiTap = true;
		// 連続プッシュ防止用のタイマーを開始 100ms後に起動する-------------------------------
		_pushdelay = new Timer(true);
		Handler mHandler = new Handler();
		_pushdelay.schedule(new TimerTask() {
			@Override public void run(){
				mHandler.post(new Runnable() {
					@Override public void run(){
						// タイマーが過ぎたので連打許可フラグを許可に変更する
						_isMultiTap = false;
						
					}
				});
			}
		}, 100);
	// ---------------------------------------------------------------------------------
	}
	
	@Override
	public void onPause() {
		 System.gc();
	      System.runFinalization();
		super.onPause();
		// ManagerGame and the ad manager are paused here and resumed in onResume in the same
		// order.
		_MngGame.pause();
	   	 AdManager adManager = AdManager.getInstance();
	   	 adManager.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		_MngGame.resume();
	   	 AdManager adManager = AdManager.getInstance();
	   	 adManager.onResume();
	}
	
	@Override
	public void onDestroy() {
	    // The popup is dismissed so its window does not outlive the activity.
	    if(_popupWindowMode.isShowing()){
	        _popupWindowMode.dismiss();
	    }
	    // The shuffle animation's timers stop with the activity, so they no longer update its views.
	    if (_timerdelay != null) _timerdelay.cancel();
	    if (_ShuffleAnimationtimer != null) _ShuffleAnimationtimer.cancel();

		// ManagerGame is released before super.onDestroy and the ad manager after it; cleanupView
		// then walks the layout's views.
		_MngGame.destory();
		super.onDestroy();
		
		AdManager adManager = AdManager.getInstance();
		adManager.onDestroy();
		
		//イメージなどのリソースを解放する
	    Define.cleanupView(findViewById(R.id.layout_parent));
	    System.gc();
	    System.runFinalization();
	}

	/** ヘルプボタン */
	public void ClickHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		// 次の画面を呼び出す
		startActivity(intent);
 	}
	
	/** ランキング画面 */
	public void ClickRanking() {
		// RankingActivity gets only the ranking key here, with no ModeKey extra, unlike
		// onShowRank.
		Intent intent = new Intent(this, RankingActivity.class);
		// ランキングキーを格納
		intent.putExtra("Data", _ranking.getRankingKey());
		// 次の画面を呼び出す
		startActivity(intent);
	}

	// シェアドプリファレンスに書き込み
	public void setPrefModeView()
	{
		// commit writes synchronously; createSelectMode reads the value back on the next start.
		SharedPreferences pref = getSharedPreferences(Define.PREF_SHUFFLE, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(Define.SHUFFLE_ONOFF, _isShuffleOn);
		editor.commit();
	}
	
	// シェアドプリファレンスから読み込み。
	public boolean getPrefModeView()
	{
		SharedPreferences pref = getSharedPreferences(Define.PREF_SHUFFLE, MODE_PRIVATE);

		// Defaults to true when nothing was saved, so shuffle starts enabled on first launch.
		return pref.getBoolean(Define.SHUFFLE_ONOFF, true);
	}
	
	public void setModeButtonImage()
	{
		// Each mode button and the toggle show the on or off variant of their image to match
		// _isShuffleOn.
		if (_isShuffleOn)
		{
			Define.SetImage(_btnMode1, R.drawable.mode1_on, getResources(), true );
			Define.SetImage(_btnMode2, R.drawable.mode2_on, getResources(), true );
			Define.SetImage(_btnMode3, R.drawable.mode3_on, getResources(), true );
			Define.SetImage(_btnMode4, R.drawable.mode4_on, getResources(), true );
			Define.SetImage(_btnModeShuffleOnOff, R.drawable.modeshuffleswitch_on, getResources(), true );
		}
		else
		{
			Define.SetImage(_btnMode1, R.drawable.mode1_off, getResources(), true );
			Define.SetImage(_btnMode2, R.drawable.mode2_off, getResources(), true );
			Define.SetImage(_btnMode3, R.drawable.mode3_off, getResources(), true );
			Define.SetImage(_btnMode4, R.drawable.mode4_off, getResources(), true );
			Define.SetImage(_btnModeShuffleOnOff, R.drawable.modeshuffleswitch_off, getResources(), true );
		}
	}
	

	
	public void setBtnAlpha(Boolean setAlpha)
	{
		// true restores the normal images and enables new game and mode select; false swaps in the
		// dimmed images and disables both, which is used while the mode popup is open.
		if (setAlpha){
			Define.SetImage(_btnNewGame, R.drawable.btn_newgame, getResources(), true );
			Define.SetImage(_btnSelectMode, R.drawable.btn_modeselect, getResources(), true );
			// タッチ機能を有効化
			_btnNewGame.setEnabled( true );
			_btnSelectMode.setEnabled( true );
		}
		else{
			Define.SetImage(_btnNewGame, R.drawable.btn_newgame_alpha, getResources(), true );
			Define.SetImage(_btnSelectMode, R.drawable.btn_modeselect_alpha, getResources(), true );
			// タッチ機能を無効化
			_btnNewGame.setEnabled( false );
			_btnSelectMode.setEnabled( false );
		}
		
	}
	
	
	/** モードセレクトダイアログ表示 */
	private void showModeSelectDialog() {
		// クリックされたボタンの種類を判定する
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int witch) {
				switch (witch) {
				// ダイアログのボタンが押されたら----------------------------------------------------------
				case DialogInterface.BUTTON_NEGATIVE:
					// NGボタン　モード変更しない
					dlg.cancel();
					_isShowDialog = false;
					break;
				// Same steps as choosing mode select outside a game, plus clearing the dialog
				// flag.
				case DialogInterface.BUTTON_POSITIVE:
					// OKボタン　モード変更
					
					//モードセレクト画面表示
	                _popupWindowMode.showAtLocation((View)findViewById(R.id.layout_parent), Gravity.CENTER_VERTICAL, 0, 0);
					setBtnAlpha(false);
	                _imgTalon.setVisibility(View.INVISIBLE);
					_btnShuffle.setVisibility(View.INVISIBLE);
					_MngGame.ModeSelectTouch();// モードセレクトに移動
					_isGameClear = false;
					ImageView GameModeimage = (ImageView)findViewById(R.id.image_gamemode);
					GameModeimage.setVisibility(View.INVISIBLE);

					_isShowDialog = false;


					break;

				default:
					break;
				}
			}
		};
		// ----------------------------------------------------------
		// ダイアログの作成
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		// setCancelable(false) leaves the two buttons as the only way to close the dialog, and
		// each of them clears _isShowDialog; a close by any other path would leave input blocked.
		dlg.setMessage(R.string.mode_Dialog_message)
				.setTitle(R.string.mode_Dialog_title)
				.setCancelable(false)
				.setPositiveButton(R.string.mode_Dialog_ok, onClick)
				.setNegativeButton(R.string.mode_Dialog_cancel, onClick);
		
		// Set before show, so clicks and the back key are ignored from the moment the dialog
		// appears.
		_isShowDialog = true;
		
		dlg.show();
	}
	/** 新規ゲームダイアログ表示 */
	private void showNewGameDialog() {
		// クリックされたボタンの種類を判定する
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int witch) {
				switch (witch) {
				// ダイアログのボタンが押されたら----------------------------------------------------------
				case DialogInterface.BUTTON_NEGATIVE:
					// NGボタン　新しくゲームしない
					dlg.cancel();
					_isShowDialog = false;
					break;
				// Repeats the immediate-start path of onClick and also hides the game mode image.
				case DialogInterface.BUTTON_POSITIVE:
					// OKボタン　新しくゲーム
					if (_isShuffleOn)
					{
						_btnShuffle.setVisibility(View.VISIBLE);
					}
					shuffleAnimationDeley();
					_imgTalon.setVisibility(View.VISIBLE);
					_MngGame.start();// ゲームスタート
					_isGameClear = false;
					_isCardTouch = true;// カードタッチ可能
					
					ImageView GameModeimage = (ImageView)findViewById(R.id.image_gamemode);
					GameModeimage.setVisibility(View.INVISIBLE);
					
					_isShowDialog = false;
					
					break;
				default:
					break;
				}
			}
		};
		// ----------------------------------------------------------
		// ダイアログの作成
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(R.string.newgame_Dialog_message)
				.setCancelable(false)
				.setPositiveButton(R.string.newgame_Dialog_ok, onClick)
				.setNegativeButton(R.string.newgame_Dialog_cancel, onClick);
		
		_isShowDialog = true;
		
		dlg.show();
	}

	/** ホームボタンダイアログ表示 */
	private void showHomeButtonDialog() {
		// クリックされたボタンの種類を判定する
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int witch) {
				switch (witch) {
				// ダイアログのボタンが押されたら----------------------------------------------------------
				case DialogInterface.BUTTON_NEGATIVE:
					// NGボタン　戻らない
					dlg.cancel();
					_isShowDialog = false;
					break;
				case DialogInterface.BUTTON_POSITIVE:
					// The dialog is closed either way, so the flag is cleared first. If this check
					// fails, the dialog returns without finishing the activity.
					_isShowDialog = false;
					if (!checkLockableFlg()) return;
						// OKボタン　戻る
						if( _popupWindowMode.isShowing()){
							_popupWindowMode.dismiss();
						}
						// finish ends this activity, after which onDestroy cancels the timers and
						// releases the game.
						finish();
					break;
				default:
					break;
				}
			}
		};
		// ----------------------------------------------------------
		// ダイアログの作成
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(R.string.home_Dialog_message)
				.setCancelable(false)
				.setPositiveButton(R.string.home_Dialog_ok, onClick)
				.setNegativeButton(R.string.home_Dialog_cancel, onClick);
		
		_isShowDialog = true;
		
		dlg.show();
	}

	/**
	 * Stops any running frame cycle and schedules a restart 3000 ms later. At that point the cycle
	 * starts only if ManagerGame is not animating; otherwise nothing starts until the next call.
	 * Calling again within 3 seconds cancels the pending start, so the delay counts from the
	 * latest call. Meanwhile, delayFunc, posted for 100 ms, puts frame 1 back on the button.
	 */
	public void shuffleAnimationDeley()
	{
		if(_timerdelay != null)
		{
			_timerdelay.cancel();
			_timerdelay = null;
		}
		
		if(_ShuffleAnimationtimer != null) {
			_ShuffleAnimationtimer.cancel();
			_ShuffleAnimationtimer = null;
		}
		
		_timerdelay = new Timer(true);
		Handler mHandler = new Handler();
		_timerdelay.schedule(new TimerTask() {
			@Override public void run(){
				mHandler.post(new Runnable() {
					@Override public void run(){
						if(!_MngGame._isAnimationNow)
						{
							ShuffleAnimation();
						}
					}
				});
			}
		}, 3000);
		
		 new Handler().postDelayed(delayFunc, 100);
	}
	
	/**
	 * Loads drawables btn_shuffle1 through btn_shuffle8 (the loop stops before 9) by resource name
	 * into the shared bitmap cache. It runs at startup, on every animation tick and in delayFunc,
	 * each time before a frame is read.
	 */
	public void CreateShuffleAnimationBitmap()
	{
		// ビットマップキャッシュを用意
		BitmapCache _cache = BitmapCache.getInstance();
		for (int i=1;i < 9;i++)
		{
			String strTmp = "btn_shuffle" + i;
			int imageId = getResources().getIdentifier(strTmp, "drawable", this.getPackageName());
			_cache.setImage(imageId);
		}
	}
	
	/**
	 * Repeats every 150 ms with no initial delay, posting each tick to a Handler made on the
	 * calling thread. Each tick advances the counter before drawing, then wraps 8 back to 1, so
	 * the frames shown are 2 through 8 repeatedly; frame 1 appears only through delayFunc.
	 * Starting from 1, the first tick shows frame 2 and the seventh shows frame 8.
	 */
	public void ShuffleAnimation()
	{
		if(_ShuffleAnimationtimer != null) {
			_ShuffleAnimationtimer.cancel();
			_ShuffleAnimationtimer = null;
		}
		
		_ShuffleAnimationtimer = new Timer(true);
		Handler mHandler = new Handler();
		_ShuffleAnimationtimer.schedule(new TimerTask() {
			@Override public void run(){
				mHandler.post(new Runnable() {
					@Override public void run(){
						_ShuffleAnimationCnt += 1;
						String strTmp = "btn_shuffle" + _ShuffleAnimationCnt;
						int imageViewId = getResources().getIdentifier(strTmp, "drawable", MainActivity.this.getPackageName());
						CreateShuffleAnimationBitmap();
						BitmapCache _cache = BitmapCache.getInstance();
						_btnShuffle.setImageBitmap(_cache.getImage(imageViewId));

						if (_ShuffleAnimationCnt == 8)
						{
							_ShuffleAnimationCnt = 1;
						}
					}
				});
			}
		}, 0, 150);

	
	}
	/**
	 * Nothing is done when the rank-in dialog is cancelled.
	 */
	@Override
	public void onCancel() {
	}

	/**
	 * Stops card input, then builds the ranking key from the mode: MODE_1 to MODE_4 map to mode_3
	 * to mode_6, any other value falls back to mode_3, and "_S" is appended for shuffle games. For
	 * example, MODE_3 with shuffle and time 42 registers lastTime "42" under "mode_5_S". The key
	 * stays in _CurrentMode for the rank callbacks.
	 */
	@Override
	public void onCleared(int Mode, int time, boolean shuffle) {
		_isGameClear = true;
		_isCardTouch = false;
		
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("lastTime", String.valueOf(time)));
		
		switch ( Mode ) {
		case Define.MODE_1:
			_CurrentMode = "mode_3";
			break;
		case Define.MODE_2:
			_CurrentMode = "mode_4";
			break;
		case Define.MODE_3:
			_CurrentMode = "mode_5";
			break;
		case Define.MODE_4:
			_CurrentMode = "mode_6";
			break;
		default:
			_CurrentMode = "mode_3";
			break;
		}
		
		if (shuffle)_CurrentMode += "_S";
		
		_ranking.registLocalRanking(this, data, _CurrentMode);
	}

	/**
	 * Cards stop responding and the shuffle button is hidden; the talon is left as it is.
	 */
	@Override
	public void onGameOver() {
		_isCardTouch = false;
		_btnShuffle.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only the talon image is hidden; card input and the shuffle button stay as they are.
	 */
	@Override
	public void onFinishCardData() {
		_imgTalon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens RankingActivity on the mode of the last cleared game, together with the ranking key.
	 */
	@Override
	public void onShowRank() {
		Intent intent = new Intent(this, RankingActivity.class);
		// キーを格納
		intent.putExtra("ModeKey", _CurrentMode);	
		// ランキングキーを格納
		intent.putExtra("Data", _ranking.getRankingKey());
		// 次の画面を呼び出す
		startActivity(intent);
	}

	/**
	 * Same as onShowRank, plus the Register extra set to true.
	 */
	@Override
	public void onRegistRank() {
		Intent intent = new Intent(this, RankingActivity.class);
		// キーを格納
		intent.putExtra("ModeKey", _CurrentMode);	
		// ランキングキーを格納
		intent.putExtra("Data", _ranking.getRankingKey());
		intent.putExtra("Register", true);
		// 次の画面を呼び出す
		startActivity(intent);
	}
}
