/*
 * Runs one round of a card-pairing solitaire on Android and draws the view animations over its
 * board. It shuffles a deck of Define.CardMax indices, gives it to ManagerPlace, runs a GameTimer,
 * and plays animations for dealing from the talon, flipping, deleting with a particle burst,
 * packing cards into gaps, and gathering and returning cards on a shuffle. ManagerPlace calls back
 * through onCardDeleted and onCardPack, and the end of those animations leads to the clear and
 * game-over checks that report to an onGameManagerActionListener. The shared flag _isAnimationNow
 * stays true while an animation runs, and while it is true the scroll view swallows touches. The
 * constructor must run while the activity's views exist; then SelectModeBtnTouch or start deals a
 * new board after a 500 ms delay.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ralberix.android.Library.BitmapCache.BitmapCache;

/****************************************************************
 * ゲームマネージャー
 * ******************************************************************/
public class ManagerGame implements ManagerPlace.onManagerPlaceActionListener {
	private MainActivity _mainActivity;

	/**
	 * Holds the shuffled deck indices. Once shuffle has passed them to the board, every slot is
	 * overwritten with Define.USE_DATA. getNextCardData treats any slot equal to USE_DATA as
	 * already taken.
	 */
	private int[] _CardData = new int[Define.CardMax];
	/**
	 * Also serves as the column count: the board loops use it as the bound j < _intMode, and flat
	 * indices map to row i / _intMode and column i % _intMode.
	 */
	private int _intMode = Define.MODE_1;
	private ManagerPlace _MngPlace;
	private GameTimer _clsGameTimer;

	/**
	 * Set from the mode button and copied into _isShuffleVisible by start.
	 */
	private boolean _isShuffleMode = false;
	/**
	 * While true, CheckGameOver never reports game over. It is cleared when the last card of a
	 * shuffle animation finishes.
	 */
	private boolean _isShuffleVisible = false;
	/**
	 * True from the first timer start until a clear or the delayed game-over runnable.
	 */
	public boolean _isGameNow = false;

	// ゲーム結果のリスナ
	public static interface onGameManagerActionListener {
		public void onCleared(int mode, int lastTime, boolean isShuffle);

		public void onFinishCardData();

		public void onGameOver();
	}

	/**
	 * May be null; every callback site checks it before calling.
	 */
	protected onGameManagerActionListener _listener = null;

	public void setOnGameManagerListener(onGameManagerActionListener listener) {

		_listener = listener;
	}

	public void pause() {
		// The timer is paused only when it reports that it is running, so pausing an idle game
		// does nothing.
		if (_clsGameTimer != null && _clsGameTimer.getCurrentTimerProcessing()) {
			_clsGameTimer.pause();
		}

	}

	public void resume() {
		// 実行中のタイマーが一時停止中の場合
		if (_clsGameTimer != null && _clsGameTimer.getCurrentTimerProcessing()) {
			_clsGameTimer.resume();
		}
		
	}

	/**
	 * Stops a running timer, unloads the seven loaded sound ids and releases the pool.
	 */
	public void destory() {
		// 実行中のタイマーが有る場合
		if (_clsGameTimer.getCurrentTimerProcessing()) {
			_clsGameTimer.stop();
		}
		if (_SoundPool != null) {
			// The bound 7 matches the length of _intSoundIds filled by createSE.
			for (int i = 0; i < 7; i++) {
				_SoundPool.unload(_intSoundIds[i]);
			}
			_SoundPool.release();
		}
	}

	public void timerReset() {
		_clsGameTimer.reset();
	}

	public ManagerGame(MainActivity mainActivity) {
		super();
		_mainActivity = mainActivity;
		// ゲームクラス生成
		_MngPlace = new ManagerPlace(_mainActivity);
		_MngPlace.setOnManagerPlaceListener(this);
		_clsGameTimer = new GameTimer(_mainActivity);
		// Particle slots are created once. CardDeleteParticle reuses any slot whose _isActive is
		// false.
		for (int i = 0; i < Define.particleMax; i++) {
			_particle[i] = new Particle();

		}
		BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim the bitmap's pixels, and inScaled false keeps the
		// particle at its resource pixel size without density scaling.
		bmfOptions.inPurgeable = true;
		bmfOptions.inScaled = false;
		_btmpParticle = BitmapFactory.decodeResource(_mainActivity
				.getResources(), R.drawable.particle, bmfOptions);

		_imgClear = (ImageView) _mainActivity.findViewById(R.id.imageview_clear);
		_imgGameOver = (ImageView) _mainActivity.findViewById(R.id.imageview_gameover);
		_MngPlace.invisibleCard();
		// 音処理用
		this.createSE();
		// スクロールタッチ無効化処理
		final ScrollView scrollView = (ScrollView) _mainActivity.findViewById(R.id.scroll_place);
		
		// The listener reads _isAnimationNow on each touch, so it follows the flag as the
		// animations below set and clear it.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch blocks scrolling during animations and while the game-over
				// image shows. Returning false lets the ScrollView scroll.
				// 各種アニメーション中
				if (_isAnimationNow || _imgGameOver.getVisibility() == View.VISIBLE) {
					return true;
				}
				return false;
			}
		});
	}

	public void start() {
		// ゲーム盤面作成(カード類)
		_clsGameTimer.stop();
		_clsGameTimer.reset();

		//スクロールを一番上に持っていく
		final ScrollView scrollView = (ScrollView) _mainActivity.findViewById(R.id.scroll_place);
		// Posting defers the scroll until after the pending layout pass, so fullScroll works on
		// the measured content.
		scrollView.post (new Runnable(){
		    public void run(){
		        scrollView.fullScroll(ScrollView.FOCUS_UP); 
		    }
		});
		
		// クリア画像非表示
		
		this.createDisp();
		this.shuffle();
		// A game in shuffle mode starts with the shuffle option showing, which holds back
		// game-over detection until the first shuffle animation ends.
		if (_isShuffleMode) {
			_isShuffleVisible = true;
		} else {
			_isShuffleVisible = false;
		}
		// The game counts as running only once a card or the shuffle button starts the timer.
		_isGameNow = false;
		// The flag is set before the delayed deal so that touches are swallowed during the 500 ms
		// wait as well.
		_isAnimationNow = true;
		//残りカードからカードを出す処理をいれる
		new Handler().postDelayed(delayFunc, 500);// 500msec後にアニメーション開始

	}

	/*************************************************
	 * ゲーム盤面作成(カード類)
	 *************************************************/
	public void createDisp() {
		// Both result images are hidden, and a new random clear image is picked for the coming
		// game.
		_imgClear.setVisibility(View.INVISIBLE);
		_imgGameOver.setVisibility(View.INVISIBLE);
		this.clearImgRandam();

		// Old card images are removed before the board for the current mode is built.
		_MngPlace.removeAllImage();
		_MngPlace.createDisp(_intMode);
	}

	/*************************************************
	 * SE用の音ファイルを作成する
	 *************************************************/
	private SoundPool _SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,
			0);

	private int[] _intSoundIds = new int[7];
	
	boolean _isSound;

	/**
	 * Loads the seven effects into a fresh pool and stores each returned id at its Define.sound_*
	 * index, so those constants must lie in 0 to 6.
	 */
	public void createSE() {
		// The pool made by the field initializer is released before it is replaced.
		_SoundPool.release();
		_SoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		_intSoundIds[Define.sound_alert] = _SoundPool.load(_mainActivity, R.raw.alert, 1);
		_intSoundIds[Define.sound_animation] = _SoundPool.load(_mainActivity, R.raw.animation, 1);
		_intSoundIds[Define.sound_click] = _SoundPool.load(_mainActivity, R.raw.click_low, 1);
		_intSoundIds[Define.sound_delete] = _SoundPool.load(_mainActivity, R.raw.delete, 1);
		_intSoundIds[Define.sound_finish] = _SoundPool.load(_mainActivity, R.raw.finish, 1);
		_intSoundIds[Define.sound_gamestart] = _SoundPool.load(_mainActivity, R.raw.gamestart, 1);
		_intSoundIds[Define.sound_gameover] = _SoundPool.load(_mainActivity, R.raw.gameover, 1);
	}

	/*************************************************
	 * 効果音を鳴らす
	 *************************************************/
	public void EvtPlaySound(int intSoundCode) {
		// _isSound is package-private and defaults to false, so no effect plays until something
		// sets it.
		if (_isSound) {
			int _intId = _intSoundIds[intSoundCode];
			try {
				// Plays once (loop 0) at normal rate with priority 1. Any exception is printed and
				// swallowed, so a missing sound never stops the game.
				_SoundPool.play(_intId, 100, 100, 1, 0, 1.0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*************************************************
	 * カードをシャッフルする
	 *************************************************/
	public void shuffle() {
		// Fills the deck with 0..CardMax-1, then swaps each position i with a random index
		// anywhere in the deck. With CardMax 4, for example, i=0 and b=2 turn [0,1,2,3] into
		// [2,1,0,3].
		int a, b, tmp;

		for (int i = 0; i < Define.CardMax; i++) {
			_CardData[i] = i;
		}
		Random rnd = new Random();
		for (int i = 0; i < Define.CardMax; i++) {
			a = i;
			b = rnd.nextInt(Define.CardMax);

			// スワップ
			tmp = _CardData[a];
			_CardData[a] = _CardData[b];
			_CardData[b] = tmp;
		}

		// シャッフルしていたカードデータを盤面へ出していく
		_MngPlace.setCardData(_CardData, _intMode);

		// カードデータクリーン
		for (int i = 0; i < Define.CardMax; i++) {
			// Marks every entry as used after the board has taken the deck.
			_CardData[i] = Define.USE_DATA;
		}

		// ゲームオーバーになるまで次を繰り返す
		while (_MngPlace.CheckGameOver(_intMode) == false) {
			_MngPlace.shuffleTouch(_intMode);
		}

	}

	/*************************************************
	 * モード選択ボタンタッチ処理
	 *************************************************/
	public void ModeSelectTouch() {
		// Leaves the mode-select screen with the timer stopped at zero and the cards and result
		// images hidden. No new game is dealt.
		_clsGameTimer.stop();
		_clsGameTimer.reset();

		_MngPlace.invisibleCard();
		_imgClear.setVisibility(View.INVISIBLE);
		_imgGameOver.setVisibility(View.INVISIBLE);
	}

	/*************************************************
	 * シャッフルボタンタッチ処理
	 *************************************************/
	public void ShuffleTouch() {
		// Clears any half-made selection before the cards are gathered. A shuffle also counts as a
		// first move and starts the timer.
		_MngPlace.resetAllSelect();
		shuffleAnimation();

		// タイマー動いていない時
		if (_clsGameTimer.getCurrentTimerProcessing() == false) {
			_clsGameTimer.start();
			_isGameNow = true;
		}
	}

	/*************************************************
	 * カードタッチ処理
	 *************************************************/
	public boolean CardTouch(View v) {
		// タッチされたカードがシャッフルボタンとして使えるかチェックする
		if (_MngPlace.CheckTouchCard(v)) {
			this.EvtPlaySound(Define.sound_animation);

			// タイマー動いていない時
			if (_clsGameTimer.getCurrentTimerProcessing() == false) {
				_clsGameTimer.start();
				_isGameNow = true;
			}

			// 選択処理実行
			this.TouchPlaceCard(v);
			return true;
		}
		return false;
	}

	/*************************************************
	 * モードボタンタッチ処理
	 *************************************************/
	public void SelectModeBtnTouch(int mode, boolean shuffle) {

		// The mode and shuffle flag are stored before start, because start and shuffle read them.
		_intMode = mode;
		_isShuffleMode = shuffle;
		setGameModeDisp(mode, shuffle);
		this.start();
	}
	/*************************************************
	 * ゲーム画面上部のゲームモード表示を変える
	 *************************************************/
	public void setGameModeDisp(int mode, boolean shuffle) {
		ImageView GameModeimage = (ImageView) _mainActivity.findViewById(R.id.image_gamemode);
		GameModeimage.setVisibility(View.VISIBLE);
		// An unknown mode leaves the header image visible with its previous picture.
		switch (mode) {
		case Define.MODE_1:
			Define.SetImage(GameModeimage, R.drawable.column3, _mainActivity.getResources(), true);

			break;
		case Define.MODE_2:
			Define.SetImage(GameModeimage, R.drawable.column4, _mainActivity.getResources(), true);

			break;
		case Define.MODE_3:
			Define.SetImage(GameModeimage, R.drawable.column5, _mainActivity.getResources(), true);
			break;

		case Define.MODE_4:
			Define.SetImage(GameModeimage, R.drawable.column6, _mainActivity.getResources(), true);
			break;
		default:
			break;
		}
	}
	/*************************************************
	 * タッチされたカードを選択状態にする
	 * @param v タッチされたカードのビュー
	 *************************************************/	
	public void TouchPlaceCard(View v) {
		// 選択しているカードがある
		if (_MngPlace.getSelectCard(_intMode)) {
			// 同じカードをクリックした
			if (_MngPlace.CheckSameCard(v)) {
				// 選択状態を解除する
				_MngPlace.resetAllSelect();
				return;
			}

			// カード削除できる場合は削除
			if (_MngPlace.cardDeleteCheck(v, _intMode)) {
				_MngPlace.resetAllSelect();
			} else {
				// カード削除できなければタッチされたカードを選択状態にする
				_MngPlace.setSelectCard(v);
			}
		} else {
			// 選択しているカードがない場合タッチされたカードを選択状態にする
			_MngPlace.setSelectCard(v);
		}
	}

	/*************************************************
	 * 次に出すべきカードデータを返す
	 *************************************************/
	public int[] getNextCardData() {
		// Takes the first two entries of _CardData not equal to USE_DATA and marks them used,
		// leaving -1 where none remains. For example, [USE, 5, USE, 9, ...] gives {5, 9}. When the
		// second slot is -1, onFinishCardData fires, including the case where only one card was
		// left.
		int[] ret = new int[2];

		for (int i = 0; i < 2; i++) {
			ret[i] = -1;
			for (int j = 0; j < _CardData.length; j++) {
				if (_CardData[j] != Define.USE_DATA) {
					ret[i] = _CardData[j];
					_CardData[j] = Define.USE_DATA;
					break;
				}
			}
		}

		if (ret[1] == -1) {
			if (_listener != null) {
				_listener.onFinishCardData();
			}
		}
		return ret;
	}

	/*************************************************
	 * ゲームオーバかのチェック
	 *************************************************/
	public void CheckGameOver() {
		// ゲームオーバーチェック
		if ((_isShuffleVisible == false)
				&& (_MngPlace.CheckGameOver(_intMode) == false)) {
			new Handler().postDelayed(delayGameOver, 1000);
			if (_listener != null) {
				_listener.onGameOver();
			}

		}
	}

	/*************************************************
	 * クリア判定
	 *************************************************/
	public boolean CheckClear() {
		if (_MngPlace.CheckClear(_intMode)) {
			// The timer is stopped before lastTime is read so the value is final. The cast to int
			// drops any fraction.
			_clsGameTimer.stop();
			int lastTime = (int) _clsGameTimer.getLastTime();
			_isGameNow = false;
			_imgClear.setVisibility(View.VISIBLE);
			if (_listener != null) {
				_listener.onCleared(_intMode, lastTime, _isShuffleMode);
			}
			EvtPlaySound(Define.sound_finish);
			return true;
		}
		return false;
	}

	/**
	 * Runs 500 ms after start. It hides the real board so that only the dealing images are seen.
	 */
	private final Runnable delayFunc = new Runnable() {
		public void run() {
			_MngPlace.invisibleLayout();
			StartCardAnimation();
		}
	};

	private final Runnable delayGameOver = new Runnable() {
		public void run() {
			_clsGameTimer.stop();
			// ゲームオーバー画像を表示させる
			_imgGameOver.setVisibility(View.VISIBLE);
			EvtPlaySound(Define.sound_gameover);
			_isGameNow = false;
		}
	};

	public void clearImgRandam() {
		// クリア画像を変える
		Random rnd = new Random();
		// nextInt(5) + 1 gives 1 to 5, so one of the drawables clear1 to clear5 is looked up by
		// name.
		int n = rnd.nextInt(5) + 1;
		String strId = "clear" + n;
		int imageId = _mainActivity.getResources().getIdentifier(strId,
				"drawable", _mainActivity.getPackageName());
		Define.SetImage(_imgClear, imageId, _mainActivity.getResources(), true);
	}

	/********************************************************************************************
	 * ゲーム用アニメーション処理
	 ********************************************************************************************/
	/*******************************************************************************************
	 * 変数定義
	 *******************************************************************************************/
	// ゲーム盤面用(伏せカード)
	private FrameLayout _AnimationFramelayout;
	/**
	 * _intX is the row and _intY the column of the next card the deal timer sends out.
	 */
	private int _intX=0,_intY=0;// アニメーションしたカードをカウントするためのカウンタ
	public boolean _isAnimationNow = false;// アニメーションしているかどうかのフラグ
	/**
	 * A multiplier on the base durations: 200 ms for deal, flip, delete, pack and shuffle, and 400
	 * ms for particles.
	 */
	public Float _fltAnimationSpeed = Define.speed1;// アニメーションのスピード

	/********************************************************************************************
	 * ゲームスタートカードアニメーション処理 カードが出ていた中央の山札部分からカードを開始する
	 *******************************************************************************************/
	private ImageView[][] _AnimationImg = new ImageView[18][6];
	private int[] _intStartLocation = new int[2];
	private float[] _AnimationSize = new float[2];
	ArrayList<FrontBackSwitchAnimator> aryAnimation = new ArrayList<FrontBackSwitchAnimator>();// 回転用
	/**
	 * These count flips started and finished. When the two are equal, CancelAnimation resets them.
	 */
	int AnimationStartCnt = 0, AnimationFinishCnt = 0;// アニメーションスタートした数を取得する用

	/*************************************************
	 * カード開始アニメーションの開始処理
	 *************************************************/
	public void StartCardAnimation() {
		_isAnimationNow = true;
		_intX=0;_intY=0;
		
		_AnimationFramelayout = new FrameLayout(_mainActivity);

		RelativeLayout layoutbase = (RelativeLayout) _mainActivity
		.findViewById(R.id.layout_parent);
		int[] intLocationbase = new int[2];
		layoutbase.getLocationInWindow(intLocationbase);
		LinearLayout gamemain = (LinearLayout) _mainActivity.findViewById(R.id.layout_game_main);
		int[] intGamemainLocation = new int[2];
		gamemain.getLocationInWindow(intGamemainLocation);
		// The overlay reaches from the top of layout_parent to the bottom of the game area. For
		// example, a parent top of 100, a game-area top of 300 and a height of 800 give 1000.
		int AnimationLayoutHeight = intGamemainLocation[1] + gamemain.getHeight() - intLocationbase[1];
		RelativeLayout.LayoutParams AnimationFLParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,AnimationLayoutHeight);
		layoutbase.addView(_AnimationFramelayout, AnimationFLParam);

		// 山札
		
		ImageView _imgTalon = (ImageView) _mainActivity.findViewById(R.id.image_talon);
		// The talon's window position is the point every dealt card flies from.
		_imgTalon.getLocationInWindow(_intStartLocation);

		BitmapCache _cache = BitmapCache.getInstance();
		// Each image is placed at its slot's window x and its slot y relative to the parent, sized
		// like the talon. It stays invisible until its turn in the deal.
		for (int i = 0; i < _MngPlace.getLow(_intMode); i++) {
			for (int j = 0; j < _intMode; j++) {
				int[] intLocation = new int[2];
				ImageButton PlaceCardlayout = _MngPlace.getlayout(i, j);
				PlaceCardlayout.getLocationInWindow(intLocation);
				int[] getCardsize = _MngPlace.getCardSize(i, j);
				this._AnimationSize[0] = getCardsize[0];
				this._AnimationSize[1] = getCardsize[1];
				_AnimationImg[i][j] = new ImageView(_mainActivity);
				try{
				_AnimationImg[i][j].setImageDrawable(null);
				_AnimationImg[i][j].setBackgroundDrawable(null);
				_AnimationImg[i][j].setImageBitmap(_cache.getImage(R.drawable.back));
				}catch(Exception e){
					Log.e("SetBitmap", "setImageBitmap", e);
					System.runFinalization();
					System.gc();
				}
				_AnimationImg[i][j].setScaleType(ScaleType.FIT_XY);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						_imgTalon.getWidth(), _imgTalon.getHeight());
				params.setMargins(intLocation[0], intLocation[1] - intLocationbase[1], 0, 0);
				params.gravity = Gravity.TOP;
				_AnimationImg[i][j].setVisibility(View.INVISIBLE);
				_AnimationFramelayout.addView(_AnimationImg[i][j], params);

			}

		}

		// A daemon timer fires every 50 ms. TimerTask runs on the timer thread, so each tick is
		// posted to a Handler created here on the calling thread, where the views may be touched.
		Timer timer = new Timer(true);
		final Handler mHandler = new Handler();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {

						// isfinish is new on every tick, so this check always passes. Stopping
						// relies only on timer.cancel().
						Boolean isfinish = false;

							// Wraps to the next row after the last column. In mode 3 the ticks
							// deal (0,0), (0,1), (0,2), then (1,0), and so on.
							if (_intY == _intMode) {
								_intY = 0;
								_intX++;
							}
							if (isfinish == false) {

								
								// The bottom-right slot is dealt with isLast true and the timer is
								// cancelled, so no further ticks deal. Earlier slots pass false.
								if (_intX == _MngPlace.getLow(_intMode) - 1
										&& _intY == _intMode - 1) {									
									TranselateAnimationStartCard(_AnimationImg[_intX][_intY],_intStartLocation[0],_intStartLocation[1],true,_intX,_intY);
									timer.cancel();
									isfinish = true;
										
								} else if (_intX <= _MngPlace.getLow(_intMode) - 1
										&& _intY <= _intMode - 1) {
									TranselateAnimationStartCard(_AnimationImg[_intX][_intY],_intStartLocation[0],_intStartLocation[1],false,_intX,_intY);

								}
							

							}
							_intY++;

							
					}
				});

			}
		}, 0, 50);
	}

	/*************************************************
	 * 開始アニメーションで山札からカードを出す
	 *************************************************/
	public void TranselateAnimationStartCard(ImageView Animationimage,int startX,int startY,Boolean isLast,int intX,int intY){
		if(Animationimage != null){
		_isAnimationNow = true;
		int[] _inttmp = new int[2];
		Animationimage.getLocationInWindow(_inttmp);
		Animationimage.setScaleType(ScaleType.FIT_XY);
	
		int toX = (_inttmp[0] - startX);
		int toY = (_inttmp[1] - startY);
		
		Animationimage.setVisibility(View.VISIBLE);
		
		float width,height;
		width = _AnimationSize[0] / Animationimage.getWidth();
		height = _AnimationSize[1] / Animationimage.getHeight();
		
		int AnimationDuration = (int) (200 * _fltAnimationSpeed);
		TranslateAnimation Translateanim = new TranslateAnimation(toX * -1, 0, toY
				* -1, 0);

		ScaleAnimation Scaleanim = new ScaleAnimation(1f, width, 1f, height,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

		AnimationSet AnimSet = new AnimationSet(true);
		AnimSet.addAnimation(Translateanim);
		AnimSet.addAnimation(Scaleanim);
		AnimSet.setDuration(AnimationDuration);
		AnimSet
				.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationEnd(Animation animation) {
						// Only the last dealt card's end triggers the overlay teardown and the
						// flips.
						if (isLast) {
							FinishCardAnimation();
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
						_isAnimationNow = true;
						EvtPlaySound(Define.sound_animation);
					}
				});
		// fillAfter keeps each card at its scaled slot position until the overlay is removed.
		AnimSet.setFillAfter(true);
		Animationimage.startAnimation(AnimSet);
	}
	}

	/*************************************************
	 * カードを開始アニメーションを抜き終えた処理
	 * 抜き終えた後のカードの裏表の設定を行う
	 *************************************************/
	public void FinishCardAnimation() {
		// Shows the real card backs and empties the dealing images before the overlay layout is
		// detached.
		for (int i = 0; i < _MngPlace.getLow(_intMode); i++) {
			for (int j = 0; j < _intMode; j++) {
				_MngPlace.setBackImageVisible(i, j);
				_AnimationImg[i][j].setImageDrawable(null);
				Define.cleanupView(_AnimationImg[i][j]);
			}
		}
		RelativeLayout layoutbase = (RelativeLayout) _mainActivity
				.findViewById(R.id.layout_parent);

		this._AnimationFramelayout.removeAllViews();
		layoutbase.removeView(this._AnimationFramelayout);
		_AnimationFramelayout = null;
		ImageView _imgTalon = (ImageView) _mainActivity.findViewById(R.id.image_talon);
		// The talon is hidden because the deal has emptied it.
		_imgTalon.setVisibility(View.INVISIBLE);
		//すべてのカードを裏返す
		for (int i = 0; i < _MngPlace.getLow(_intMode); i++) {
			for (int j = 0; j < _intMode; j++) {
				cardturn(this._MngPlace.getObject(i,j));
			}
		}
		for (int i = 0; i < _MngPlace.getLow(_intMode); i++) {
			for (int j = 0; j < _intMode; j++) {
				_AnimationImg[i][j].setImageDrawable(null);
				Define.cleanupView(_AnimationImg[i][j]);
			}
		}
	}
	/*******************************************************************************************
	 * カード裏返し処理
	 *******************************************************************************************/

	BaseCard _AnimationCard;
	/**
	 * A single set of fields holds the card being flipped. CardRotateAnimation writes them and
	 * switchFrontBackView reads them at once, so each call in a loop sees its own card.
	 * FinishSwitchFrontBackView nulls them again.
	 */
	View _frontView;
	View _backView;

	/*************************************************
	 * カードを裏返す
	 *************************************************/
	public void cardturn(BaseCard CardObject) {
		//非アクティブなカードは非表示にする
		if(CardObject._isActive == false){
			CardObject._imageCard.setVisibility(View.INVISIBLE);
			CardObject._imageCardBack.setVisibility(View.INVISIBLE);
			CardObject._imageSelect.setVisibility(View.INVISIBLE);
		}else{
		
			// Turning starts from the back face showing and the front and selection images hidden.
			// The animator then swaps the faces.
			_isAnimationNow = true;
			CardObject._imageCard.setVisibility(View.INVISIBLE);
			CardObject._imageCardBack.setVisibility(View.VISIBLE);
			CardObject._imageSelect.setVisibility(View.INVISIBLE);
	
			CardRotateAnimation(CardObject);
			
			this.EvtPlaySound(Define.sound_animation);
		}
	}
	public void CardRotateAnimation(BaseCard AnimationObject) {
		_isAnimationNow = true;
		_AnimationCard = AnimationObject;
		_frontView = AnimationObject._imageCard;
		_backView = AnimationObject._imageCardBack;
		switchFrontBackView(true);
	}
	

	public void switchFrontBackView(boolean isReverse) {

		// A card without a layout or either face view is skipped, and no animation or count is
		// started for it.
		FrameLayout baseFrameLayout = _AnimationCard._mylayout;
		if (_frontView == null || _backView == null || baseFrameLayout == null) {
			return;
		}
		int AnimationDuration = (int) (200 * _fltAnimationSpeed);
		// Rotates about the centre of the back view over 200 ms times the speed multiplier.
		final FrontBackSwitchAnimator animator = new FrontBackSwitchAnimator(
				_frontView, _backView, _backView.getWidth() / 2, _backView
						.getHeight() / 2, AnimationDuration);
		animator
				.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationEnd(Animation animation) {

						FinishSwitchFrontBackView();
						// Removes this animator from the tracking list by identity.
						for (int i = 0; i < aryAnimation.size(); i++) {
							if (aryAnimation.get(i) == animation) {
								aryAnimation.remove(i);
							}
						}
						// When every started flip has ended, CancelAnimation resets the counters
						// and the list.
						AnimationFinishCnt++;
						if (AnimationFinishCnt == AnimationStartCnt) {
							CancelAnimation();
						}

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationStart(Animation animation) {
						AnimationStartCnt++;
						_isAnimationNow = true;

					}
				});
		if (isReverse) {
			// reverse() is called on every flip from CardRotateAnimation, since that always passes
			// true.
			animator.reverse();
		}

		baseFrameLayout.startAnimation(animator);
		aryAnimation.add(animator);
	}

	/**
	 * Zeroes the duration of any animator still listed, then resets both counters and empties the
	 * list.
	 */
	public void CancelAnimation() {
		for (int i = 0; i < aryAnimation.size(); i++) {
			if (aryAnimation.get(i) != null) {
				aryAnimation.get(i).setDuration(0);
			}
		}
		AnimationStartCnt = 0;
		AnimationFinishCnt = 0;
		aryAnimation.removeAll(aryAnimation);
	}
	public void FinishSwitchFrontBackView() {
		_frontView = null;
		_backView = null;
		_AnimationCard = null;
		// Clearing the flag lets the scroll view accept touches again.
		_isAnimationNow = false;
	}

	/********************************************************************************************
	 * 表向けカード裏返しアニメーション処理終了
	 ********************************************************************************************/

	/*******************************************************************************************
	 * カード削除アニメーション処理
	 *******************************************************************************************/
	public void DeleteCardAnimation(BaseCard AnimationObject) {
		FrameLayout layoutbase = AnimationObject._mylayout;

		int px = layoutbase.getWidth() / 2;
		int py = layoutbase.getHeight() / 2;
		_isAnimationNow = true;
		// With this constructor the pivot values px and py are absolute pixels within the card.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, px, py);
		scale.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				CardDeleteParticle(AnimationObject);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});
		int AnimationDuration = (int) (200 * _fltAnimationSpeed);

		scale.setDuration(AnimationDuration);
		layoutbase.startAnimation(scale);
	}

	/*******************************************************************************************
	 * カード削除アニメーション終了後のパーチクル発射処理
	 *******************************************************************************************/
	private Bitmap _btmpParticle;
	private ImageView _imgClear;
	private ImageView _imgGameOver;
	private Particle _particle[] = new Particle[Define.particleMax];
	/**
	 * Counts the particle bursts of one pair deletion; see FinishParticleAnimation.
	 */
	private int _particleCnt = 0;

	/**
	 * Each free slot gets a particle placed at the card's centre plus a random offset of up to 89
	 * px on each axis, with a random sign. The burst stops at Define.particleNum particles, and
	 * that last one is marked isLast.
	 */
	public void CardDeleteParticle(BaseCard DeleteObject) {
		
		FrameLayout layoutbase = (FrameLayout) _mainActivity.findViewById(R.id.layout_particle);
		
		int width =DeleteObject._mylayout.getWidth();		
		int height = DeleteObject._mylayout.getHeight();
		
		int[] intDeleteCard = new int[2];
		DeleteObject._mylayout.getLocationInWindow(intDeleteCard);
		
		int GoalX = intDeleteCard[0] + width/2;
		int GoalY = intDeleteCard[1] + height/2;
		
		int intUseCnt = 0;
		Random rnd = new Random();
		for (int i = 0; i < Define.particleMax; i++) {
			if(_particle[i]._isActive == false){
			// nextInt(90) gives 0 to 89; the switch below decides which axes become negative.
			int ranX = rnd.nextInt(90);
			int ranY = rnd.nextInt(90);
			int ran = rnd.nextInt(4);

			switch (ran) {
			case 0:
				ranX = ranX * -1;
				break;
			case 1:
				ranY = ranY * -1;

				break;
			case 2:
				ranX = ranX * -1;
				ranY = ranY * -1;
			case 3:
				break;
			}
			_particle[i]._imgparticle = new ImageView(_mainActivity);
			_particle[i]._imgparticle.setImageDrawable(null);
			_particle[i]._imgparticle.setBackgroundDrawable(null);
			_particle[i]._imgparticle.setImageBitmap(_btmpParticle);
			int[] intLocationbase = new int[2];
			layoutbase.getLocationInWindow(intLocationbase);
			FrameLayout.LayoutParams cardparams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The particle is laid out at its offset point; x uses the window coordinate directly,
			// and y is made relative to the particle layout.
			cardparams.setMargins(GoalX + ranX, GoalY + ranY - intLocationbase[1], 0, 0);
			_particle[i]._isActive = true;
			_particle[i]._imgparticle.setVisibility(View.VISIBLE);
			cardparams.gravity = Gravity.TOP;
			layoutbase.addView(_particle[i]._imgparticle, cardparams);
			intUseCnt++;
			// 15個目のパーチクルを最後のアニメーションとして扱う
			if(intUseCnt == Define.particleNum){
				TranselateAnimationParticle(_particle[i],GoalX,GoalY,GoalX+ranX,GoalY+ranY,true);
				return ;
			}
			
			TranselateAnimationParticle(_particle[i],GoalX,GoalY,GoalX+ranX,GoalY+ranY,false);
			}
		}
	}
	/*************************************************
	 * パーチクルをアニメーションさせる用
	 *************************************************/
	public void TranselateAnimationParticle(Particle Animationparticle,int startX,int startY,int GoalX,int GoalY,Boolean isLast){
		
		// With start at the centre and goal at the offset point, the translation from minus the
		// offset back to 0 makes each particle fly outward from the card's centre.
		int toX = (GoalX - startX );
		int toY = (GoalY - startY);
		
		TranslateAnimation anim = new TranslateAnimation(toX * -1, 0, toY
				* -1, 0);
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				if (isLast) {
					FinishParticleAnimation();
				} 
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {

			}
		});

		int AnimationDuration = (int) (400 * _fltAnimationSpeed);
		anim.setDuration(AnimationDuration);
		anim.setFillAfter(true);

		
		AnimationSet AnimSet = new AnimationSet(true);
		AnimSet.addAnimation(anim);

		
		Animationparticle._imgparticle.startAnimation(AnimSet);
	}
	
	/*******************************************************************************************
	 * パーチクルが終了した処理
	 *******************************************************************************************/
	private final Runnable delayParticleFinsh = new Runnable() {
		public void run() {
			FrameLayout layoutbase = (FrameLayout) _mainActivity
			.findViewById(R.id.layout_particle);
			layoutbase.removeAllViews();
		}
	};
	
	/**
	 * Frees every active particle slot. Because onCardDeleted deletes two cards, two bursts end:
	 * the first only moves _particleCnt from 0 to 1, and the second packs the board, checks clear
	 * and then game over, and resets the count to 0.
	 */
	public void FinishParticleAnimation() {
		for (int i = 0; i < Define.particleMax; i++) {
			if(_particle[i]._isActive== true && _particle[i]._imgparticle != null){
				Define.cleanupView(_particle[i]._imgparticle);
				_particle[i]._isActive = false;
				_particle[i]._imgparticle = null;
			}
		}

		if(_particleCnt == 0){
			_particleCnt++;
		}else if(_particleCnt == 1)
		{
			
			_MngPlace.invisibleLayout();
			_MngPlace.cardPack(_intMode);
			// Game over is checked only when the board is not cleared, so a finished board never
			// shows both results.
			if (this.CheckClear() == false) {
				this.CheckGameOver();
			}
			_particleCnt = 0;
		}
		
		_isAnimationNow = false;
		// The particle views are removed from their layout 100 ms later.
		new Handler().postDelayed(delayParticleFinsh, 100);
		
	}
	
	
	/********************************************************************************************
	 * カード削除成功アニメーション
	 ********************************************************************************************/
	public void onCardDeleted(BaseCard delete1, BaseCard delete2) {
		DeleteCardAnimation(delete1);
		DeleteCardAnimation(delete2);
		this.EvtPlaySound(Define.sound_delete);
	}
	
	
	/********************************************************************************************
	 * カードパック処理
	 ********************************************************************************************/
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	/*************************************************
	 * 詰めるカードの画像を作成し、移動アニメーションを開始する
	 *************************************************/
	@Override
	public void onCardPack(int[] startPoint, int[] goalPoint, int num,
			int mark, int width, int height, boolean Last) {
		// Makes the slide overlay lazily on the first pack call, below the header image. Each call
		// adds one copy of the moving card at its goal and animates it from its start.
		RelativeLayout layoutparent = (RelativeLayout) _mainActivity
				.findViewById(R.id.layout_parent);
		
		int[] intLocationbase = new int[2];
		layoutparent.getLocationInWindow(intLocationbase);
		ImageView gamemodeImg = (ImageView) _mainActivity.findViewById(R.id.image_gamemode);
		if (_animlayout == null) {
			FrameLayout layoutbase = (FrameLayout) _mainActivity
					.findViewById(R.id.layout_slide_animation);
			_animlayout = new FrameLayout(_mainActivity);
			LinearLayout gamemain = (LinearLayout) _mainActivity.findViewById(R.id.layout_game_main);
			int[] intGamemainLocation = new int[2];
			gamemain.getLocationInWindow(intGamemainLocation);
			int AnimationLayoutHeight = gamemain.getHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,AnimationLayoutHeight);
			params.setMargins(0, gamemodeImg.getHeight(), 0, 0);
			layoutbase.addView(_animlayout, params);
			
		}
		ImageView dummyImg = new ImageView(_mainActivity);
		// The drawable is found by the name mark + "_" + number.
		String strTmp = _MngPlace.getMark(mark) + "_" + num;
		int imageViewId = _mainActivity.getResources().getIdentifier(strTmp,
				"drawable", _mainActivity.getPackageName());
		dummyImg.setImageBitmap(BitmapCache.getInstance().getImage(imageViewId));
		dummyImg.setScaleType(ScaleType.FIT_START);

		int[] baseLocation = new int[2];
		_animlayout.getLocationInWindow(baseLocation);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		// Window y is turned into overlay y by subtracting the header height and the parent's top.
		params.setMargins(goalPoint[0], goalPoint[1] - (gamemodeImg.getHeight() + intLocationbase[1]), 0, 0);
		params.gravity = Gravity.TOP;
		_animlayout.addView(dummyImg, params);
		this.TranselateAnimationPackCard(dummyImg, startPoint[0], startPoint[1],
				goalPoint[0], goalPoint[1], Last);
	}
	private FrameLayout _animlayout;
	/**
	 * Empties and forgets the overlay, so the next pack call makes a new one.
	 */
	private final Runnable delayTalonAnimation1 = new Runnable() {
		
		
		public void run() {
			FrameLayout layoutbase = (FrameLayout) _mainActivity.findViewById(R.id.layout_slide_animation);
			_animlayout.removeAllViews();
			_animlayout = null;
			layoutbase.removeAllViews();

		}
	};
	
	/*************************************************
	 * パックカードアニメーション用
	 *************************************************/
	public void TranselateAnimationPackCard(ImageView Animationimage,
											int startX, int startY, int goalX,
											int goalY, boolean last) {
		_isAnimationNow = true;
		// Translates from the start-minus-goal offset back to 0, so the copy slides from the old
		// slot to the gap.
		int toX = (goalX - startX );
		int toY = (goalY - startY);

		int AnimationDuration = (int) (200 * _fltAnimationSpeed);

		TranslateAnimation Translateanim = new TranslateAnimation(toX * -1, 0,
				toY * -1, 0);

		Translateanim.setDuration(AnimationDuration);
		Translateanim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				// Every finished copy is collected. On the last one the real board is shown again,
				// the overlay is cleared 100 ms later, and all collected images except the most
				// recent are cleaned up.
				imageList.add(Animationimage);

				if (last) {
					_MngPlace.visibleLayout(_intMode);
					//最後の処理。
					_isAnimationNow = false;
					new Handler().postDelayed(delayTalonAnimation1, 100);

					while (imageList.size() != 1) {
						Define.cleanupView(imageList.get(0));
						imageList.remove(0);
					}
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {

			}
		});

		Animationimage.startAnimation(Translateanim);
	}

	/********************************************************************************************
	 * 以下シャッフルボタンアニメーション用
	 ********************************************************************************************/
	/*******************************************************************************************
	 * 変数定義
	 *************************************************/
	private FrameLayout _layoutShuffleAnimation;
	/**
	 * These 108-entry arrays hold each active card's image, mark, number and centring position for
	 * the shuffle. The active card count must not exceed 108.
	 */
	private ImageView[] _imgShuffleAnimeion = new ImageView[108];
	private int[] _intShuffleNumber = new int[108];
	private int[] _intShuffleMark = new int[108];
	private int[] _intgoalX = new int[108], _intgoalY = new int[108];

	/*************************************************
	 * アニメーションさせる用の画像の大きさの設定を行い
	 * 
	 *************************************************/
	public void shuffleAnimation() {
		_isAnimationNow = true;
		// The overlay starts below the header image and is as tall as the game area.
		_layoutShuffleAnimation = new FrameLayout(_mainActivity);
		RelativeLayout layoutbase = (RelativeLayout) _mainActivity.findViewById(R.id.layout_parent);
		int[] intLocationbase = new int[2];
		layoutbase.getLocationInWindow(intLocationbase);
		LinearLayout gamemain = (LinearLayout) _mainActivity.findViewById(R.id.layout_game_main);
		ImageView gamemodeImg = (ImageView) _mainActivity.findViewById(R.id.image_gamemode);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, gamemain.getHeight());
		param.setMargins(0, gamemodeImg.getHeight(), 0, 0);
		layoutbase.addView(_layoutShuffleAnimation, param);
		for (int i = 0; i < 108; i++) {
			_imgShuffleAnimeion[i] = null;
			_intShuffleMark[i] = 0;
			_intShuffleNumber[i] = 0;
			_intgoalX[i] = 0;
			_intgoalY[i] = 0;

		}
		for (int i = 0; i < _MngPlace.getActiveCardCnt(); i++) {
			// Flat index i maps to row i / _intMode and column i % _intMode. With mode 4, for
			// example, i = 9 is row 2, column 1.
			int[] tmp = _MngPlace.getcardMarkAndNum(i / _intMode, i % _intMode);

			_intShuffleMark[i] = tmp[0];
			_intShuffleNumber[i] = tmp[1];
			String strTmp = _MngPlace.getMark(_intShuffleMark[i]) + "_"
					+ _intShuffleNumber[i];
			int imageViewId = _mainActivity.getResources().getIdentifier(
					strTmp, "drawable", _mainActivity.getPackageName());
			_imgShuffleAnimeion[i] = new ImageView(_mainActivity);
			BitmapCache _cache = BitmapCache.getInstance();
			_imgShuffleAnimeion[i].setImageBitmap(_cache.getImage(imageViewId));
			_imgShuffleAnimeion[i].setScaleType(ScaleType.FIT_CENTER);
			
			ImageButton layout = _MngPlace.getlayout(i / _intMode, i % _intMode);

			// Width minus half the width minus half the card is the left edge that centres the
			// card. For example, 720 - 360 - 50 = 310.
			_intgoalX[i] = layoutbase.getWidth() - layoutbase.getWidth() / 2
					- layout.getWidth() / 2;
			_intgoalY[i] = layoutbase.getHeight() - layoutbase.getHeight() / 2
					- layout.getHeight() / 2;

			int[] cardsize = _MngPlace.getCardSize(i / _intMode, i % _intMode);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					cardsize[0], cardsize[1]);
			params.setMargins(_intgoalX[i], _intgoalY[i], 0, 0);
			params.gravity = Gravity.TOP;
			_layoutShuffleAnimation.addView(_imgShuffleAnimeion[i], params);
			
		}

		for (int i = 0; i < _MngPlace.getActiveCardCnt(); i++) {
			ImageButton PlaceCardlayout = _MngPlace
					.getlayout(i / _intMode, i % _intMode);
			int[] intLocation = new int[2];

			PlaceCardlayout.getLocationInWindow(intLocation);
			// Only the last active card carries isLast, and its end starts the reshuffle.
			if (i + 1 == _MngPlace.getActiveCardCnt()) {
				TranselateAnimationShuffleCard(_imgShuffleAnimeion[i],
						_intgoalX[i], _intgoalY[i], intLocation[0], intLocation[1] - intLocationbase[1], true);
			} else {
				TranselateAnimationShuffleCard(_imgShuffleAnimeion[i],
						_intgoalX[i], _intgoalY[i], intLocation[0], intLocation[1] - intLocationbase[1], false);
			}

		}

	}

	/*************************************************
	 * シャッフルカードアニメーション処理
	 *************************************************/
	public void TranselateAnimationShuffleCard(ImageView Animationimage, int goalX,
											   int goalY, int startX, int startY, Boolean isLast) {
		_isAnimationNow = true;
		int toX = (goalX - startX);
		int toY = (goalY - startY);
		Animationimage.setVisibility(View.VISIBLE);
		Animationimage.setScaleType(ScaleType.FIT_CENTER);

		int AnimationDuration = (int) (200 * _fltAnimationSpeed);

		TranslateAnimation Translateanim = new TranslateAnimation(toX * -1,
				0, toY * -1, 0);

		AnimationSet AnimSet = new AnimationSet(true);
		AnimSet.addAnimation(Translateanim);

		AnimSet.setDuration(AnimationDuration);
		AnimSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (isLast) {
					// After the last card arrives, the board is reshuffled until it is no longer
					// in the game-over state. The pending shuffle flag is then cleared so later
					// checks can end the game, and the cards are sent back.
					_MngPlace.shuffleTouch(_intMode);
					_MngPlace.resetAllSelect();
					_isShuffleVisible = false;
					while (_MngPlace.CheckGameOver(_intMode) == false) {
						_MngPlace.shuffleTouch(_intMode);
					}
					shuffleReturnAnimation();
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				_isAnimationNow = true;
				// The real board is hidden as each card leaves it.
				_MngPlace.invisibleLayout();

			}
		});
		AnimSet.setFillAfter(true);
		Animationimage.startAnimation(AnimSet);
	}

	/*************************************************
	 * シャッフルリターンアニメーション
	 *************************************************/
	public void shuffleReturnAnimation() {
		boolean finish = false;
		for (int x = 0; x < _MngPlace.getActiveCardCnt(); x++) {
			for (int i = 0; i < _MngPlace.getLow(_intMode); i++) {
				for (int j = 0; j < _intMode; j++) {
					int[] intTmp = _MngPlace.getcardMarkAndNum(i, j);
					if (_intShuffleNumber[x] == intTmp[1]
							&& _intShuffleMark[x] == intTmp[0]) {

						ImageButton PlaceCardlayout = _MngPlace.getlayout(i, j);
						int[] intLocation = new int[2];
						PlaceCardlayout.getLocationInWindow(intLocation);
						int[] intLocationstart = new int[2];
						_imgShuffleAnimeion[x]
								.getLocationInWindow(intLocationstart);
						if (x + 1 == _MngPlace.getActiveCardCnt()) {
							TranselateAnimationReturnShuffleCard(
									_imgShuffleAnimeion[x], intLocationstart[0],
									intLocationstart[1], intLocation[0],
									intLocation[1], true);

						} else {
							TranselateAnimationReturnShuffleCard(
									_imgShuffleAnimeion[x], intLocationstart[0],
									intLocationstart[1], intLocation[0],
									intLocation[1], false);

						}
						finish = true;
					}

				}
				if (finish) {
					finish = false;
					break;
				}
			}
		}
	}

	/*************************************************
	 * シャッフル後のカードを戻すアニメーション処理
	 *************************************************/
	public void TranselateAnimationReturnShuffleCard(ImageView Animationimage,
													 int goalX, int goalY, int startX, int startY, Boolean isLast) {
		_isAnimationNow = true;
		// Here goalX and goalY are the image's current position and startX and startY the target
		// slot, so toX and toY move it from the pile to the slot.
		int toX = (startX - goalX);
		int toY = (startY - goalY);
		Animationimage.setVisibility(View.VISIBLE);
		Animationimage.setScaleType(ScaleType.FIT_CENTER);

		int AnimationDuration = (int) (200 * _fltAnimationSpeed);

		TranslateAnimation Translateanim = new TranslateAnimation(0,
				toX, 0, toY);

		AnimationSet AnimSet = new AnimationSet(true);
		AnimSet.addAnimation(Translateanim);

		AnimSet.setDuration(AnimationDuration);
		AnimSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (isLast) {
					// The board is shown again once the last card lands. The pile images are
					// cleaned up 100 ms later.
					_MngPlace.visibleLayout(_intMode);
					_isAnimationNow = false;
					new Handler().postDelayed(delayFinishShuffleAnimation, 100);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {

				_isAnimationNow = true;

			}
		});
		// fillAfter keeps each image at its slot until the cleanup runnable removes it.
		AnimSet.setFillAfter(true);
		Animationimage.startAnimation(AnimSet);
	}

	private final Runnable delayFinishShuffleAnimation = new Runnable() {
		// Cleans each pile image and removes the shuffle overlay from the parent, leaving only the
		// real board.
		public void run() {
			for (int i = 0; i < _MngPlace.getActiveCardCnt(); i++) {
				Define.cleanupView(_imgShuffleAnimeion[i]);
			}
			_layoutShuffleAnimation.removeAllViews();
			RelativeLayout layoutbase = (RelativeLayout) _mainActivity
					.findViewById(R.id.layout_parent);
			layoutbase.removeView(_layoutShuffleAnimation);
		}
	};
}
