/*
 * Lays out card views in a grid of up to 18 row layouts by 6 slots, deals card values into it, and
 * carries out the pairing, compaction and shuffle rules on the grid's BaseCard objects. createDisp
 * builds the rows for a column mode and marks the slots in play as active. setCardData then fills
 * them, and click handling runs through CheckTouchCard, setSelectCard and cardDeleteCheck.
 * cardPack and shuffleTouch rewrite the values held by the active slots, and CheckGameOver and
 * CheckClear read the same grid. Every method shares the _clsCardPlace array and its _isActive
 * flags, and most take the same ColMode that was passed to createDisp.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

import jp.co.ralberix.android.Library.BitmapCache.BitmapCache;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ManagerPlace {

	//# カード[横][縦]のクラス
	private BaseCard[][] _clsCardPlace = new BaseCard[18][6];

	/**
	 * Row containers indexed like the first index of _clsCardPlace; an entry is null until
	 * createDisp creates it and again after removeAllImage.
	 */
	private LinearLayout[] _baseLayout = new LinearLayout[18];
	private MainActivity _mainActivity;

	//# イベントリスナー
	public interface onManagerPlaceActionListener
	{
		/**
		 * Called after both cards have been hidden and marked inactive by cardDelete.
		 */
		abstract void onCardDeleted(BaseCard Select,BaseCard Touch);		//カードが消えた
		/**
		 * startPos and goalPos are {x, y} window coordinates, Width and Height are the slot size,
		 * and last is true only on the final event of one cardPack call.
		 */
		abstract void onCardPack(int[] startPos,int[] goalPos,int Num,int Mark,int Width,int Height,boolean last);		//カードがパッキングされた
	}
	/**
	 * When null, cardDeleteCheck and cardPack still change the grid but raise no events.
	 */
	protected onManagerPlaceActionListener _listener = null;

	//##########################################################
	//# <<機能> リスナー登録
	//##########################################################
	public void setOnManagerPlaceListener(onManagerPlaceActionListener lister)
	{
		_listener = lister;
	}


	public ManagerPlace(MainActivity mainActivity)
	{
		// All 108 slot views are inflated once here and reused by every later createDisp, which
		// only re-parents them.
		_mainActivity = mainActivity;

		//# オブジェクトの生成
		for(int i=0;i<18;i++) {
			for(int j=0;j<6;j++) {
				_clsCardPlace[i][j] = new BaseCard();
				FrameLayout layout = (FrameLayout)mainActivity.getLayoutInflater().inflate(R.layout.card_base, null);	//xmlからViewインスタンスを生成
				_clsCardPlace[i][j]._mylayout = layout;
				_clsCardPlace[i][j]._imageCard = (ImageButton)layout.findViewById(R.id.imagebutton);
				_clsCardPlace[i][j]._imageCardBack = (ImageButton)layout.findViewById(R.id.imagebutton_back);
				_clsCardPlace[i][j]._imageSelect = (ImageButton)layout.findViewById(R.id.imagebutton_select);

				//# リスナー登録
				_clsCardPlace[i][j]._imageCard.setOnClickListener(mainActivity);				//カードイベント
				// Only the face and the selection overlay route clicks to the activity; the back
				// image gets no listener, so CheckTouchCard never matches it.
				_clsCardPlace[i][j]._imageSelect.setOnClickListener(mainActivity);				//カードイベント

				//# フラグ変更
				_clsCardPlace[i][j]._isActive = false;		//全部停止状態

			}
		}

		//# カードを見えない状態にする
		invisibleCard();

		//# ビットマップを作成
		CreateBitmap();

	}


	//##########################################################
	//# <<機能> ビットマップをメモリに読み込む
	//##########################################################
	public void CreateBitmap()
	{
		//# キャッシュに保存する
		BitmapCache _cache = BitmapCache.getInstance();
		// Walks every card index once so that all face images are loaded into the shared cache
		// before a deal.
		for(int i=0;i<Define.CardMax;i++) {
			int Mark = i/Define.MarkMax;
			// Index i splits into a mark (i / MarkMax) and a 1-based number (i % MarkMax + 1); for
			// example i = 2 * MarkMax + 4 gives mark 2 and number 5, and the drawable name is
			// getMark(2) followed by "_5".
			int Num = i % Define.MarkMax + 1;
			String strTmp = getMark(Mark) + "_" + Num;
			// getIdentifier returns 0 when no drawable has this name, and that id is still passed
			// on to the cache.
			int imageViewId = _mainActivity.getResources().getIdentifier(strTmp, "drawable", _mainActivity.getPackageName());

			//# リソースからメモリに読み込む
			_cache.setImage(imageViewId);
		}

	}

	//##########################################################
	//# <<機能> 破棄処理
	//##########################################################
	public void destory()
	{

	}

	//##########################################################
	//# <<機能> 画面作成
	//##########################################################
	public void createDisp(int ColMode)
	{
		// The old rows are removed from this container first, because a slot view that still has a
		// parent cannot be added to a new row.
		LinearLayout placeBase = (LinearLayout)_mainActivity.findViewById(R.id.layout_place);


		//########################
		//# 前処理
		//########################

		//# レイアウト削除
		for(int i=0;i<18;i++) {
			if(_baseLayout[i] != null) {
				// Detaching the slot views from the old row is what allows them to be added to the
				// new rows below.
				_baseLayout[i].removeAllViews();
				placeBase.removeView(_baseLayout[i]);
				_baseLayout[i] = null;
			}
		}

		//# レイアウト生成(横に並べるように)
		for(int i=0;i<getLow(ColMode);i++){
			_baseLayout[i] = new LinearLayout(_mainActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;			//縦中央・横中央
			placeBase.addView(_baseLayout[i],params);
		}


		//######################
		//# 前処理
		//######################
		for(int i=0;i<18;i++) {
			for(int j=0;j<6;j++) {
				// Clears every slot, including those outside the new grid, so that
				// getActiveCardCnt and CheckTouchCard see only the slots placed below.
				_clsCardPlace[i][j]._isActive = false;		//全部停止状態
			}
		}

		//########################
		//# カードを配置していく
		//########################
		int cardCnt = 0;
		for(int i=0;i<getLow(ColMode);i++){
			for(int j=0;j<ColMode;j++){
				//# パラメータを設定
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				_baseLayout[i].addView(_clsCardPlace[i][j]._mylayout,params);

				//# フラグ変更
				_clsCardPlace[i][j]._isActive = true;					//開始状態
				// Mark and number are reset to 0 until setCardData deals real values.
				_clsCardPlace[i][j]._intMark = 0;
				_clsCardPlace[i][j]._intNumber = 0;


				//# イメージを無効にする
				_clsCardPlace[i][j]._imageCard.setVisibility(View.INVISIBLE);					//ボタンの画像を一旦消す
				_clsCardPlace[i][j]._mylayout.setVisibility(View.INVISIBLE);					//レイアウト
				_clsCardPlace[i][j]._imageCardBack.setVisibility(View.INVISIBLE);					//ボタンの画像を一旦消す
				_clsCardPlace[i][j]._imageSelect.setVisibility(View.INVISIBLE);					//ボタンの画像を一旦消す

				// Only the first Define.CardMax slots in row order stay active; later slots keep
				// their place in the layout but are never dealt a card.
				if(cardCnt >= Define.CardMax) {
					_clsCardPlace[i][j]._isActive = false;					//停止状態
					continue;
				} else {
					cardCnt++;
				}
			}
		}

		//# レイアウトの位置を設定させる(レイアウトの縦のサイズ決定ができないため)
		Handler handler = new Handler();
		// Measured sizes are not available until a layout pass, so createLayoutPos runs 100 ms
		// later on the thread that called createDisp.
		handler.postDelayed(delayFunc, 100);

	}

	/**
	 * Posted by createDisp; it just defers createLayoutPos.
	 */
	private final Runnable delayFunc = new Runnable()
	{
		public void run()
		{
			createLayoutPos();
		}
	};

	//##########################################################
	//# <<機能> レイアウトの位置作成
	//##########################################################
	public void createLayoutPos()
	{

		// The card height is derived from the width with a 4:5 ratio. For example, a width of 100
		// gives 25 * 5 = 125, and a slot height of 160 leaves a SpaceY of 35. Integer division
		// truncates, so a width of 102 also gives 125.
		int CardX = _clsCardPlace[0][0]._mylayout.getWidth();
		int CardHeight = (CardX / 4);				//４対５の比率
		float CardY = CardHeight * 5;					//４対５の比率

		//# Yの空きを求める
		float SpaceY = _clsCardPlace[0][0]._mylayout.getHeight() - CardY;

		// Starts at row 1, so the first row keeps its margin and each later row is pulled up by
		// SpaceY to overlap the one above it.
		for(int i=1;i<18;i++){
			if(_baseLayout[i] == null) {
				continue;
			}

			//# 上の空きをレイアウト毎に設定
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)_baseLayout[i].getLayoutParams();
			param.setMargins(0,(int)SpaceY * -1,0,0);

			_baseLayout[i].setLayoutParams(param);


		}

	}

	//##########################################################
	//# <<機能> 並び順を取得
	//##########################################################
	public int getLow(int ColMode)
	{
		// Any ColMode other than MODE_2, MODE_3 and MODE_4 falls back to the mode 1 row count.
		int Low = Define.mode1_low;
		switch(ColMode) {
		case(Define.MODE_2):Low = Define.mode2_low; break;
		case(Define.MODE_3):Low = Define.mode3_low; break;
		case(Define.MODE_4):Low = Define.mode4_low; break;
		}

		return Low;
	}


	//##################################################################
	//# <<機能> 画面を解放
	//##################################################################
	public void cleanupView()
	 {
		 for(int i=0;i<18;i++){
			 for(int j=0;j<6;j++){
				 // After this, the face, back and select references are null, so any method that
				 // calls them, such as setSelectCard or invisibleCard, throws
				 // NullPointerException.
				 if(_clsCardPlace[i][j]._imageCard != null) {
					 _clsCardPlace[i][j]._imageCard.setImageDrawable(null);
						_clsCardPlace[i][j]._imageCardBack.setImageDrawable(null);
						_clsCardPlace[i][j]._imageSelect.setImageDrawable(null);
						 _clsCardPlace[i][j]._imageCard = null;
						_clsCardPlace[i][j]._imageCardBack = null;
						_clsCardPlace[i][j]._imageSelect = null;
					}

			 }
		 }
	}


	//##################################################################
	//# <<機能> レイアウトを見えるようにする
	//##################################################################
	public void visibleLayout(int ColMode)
	 {
		 // Shows only active slots of the current grid and leaves the back and selection images as
		 // they are.
		 for(int i=0;i<getLow(ColMode);i++){
			 for(int j=0;j<ColMode;j++){
				 if(_clsCardPlace[i][j]._isActive) {
					_clsCardPlace[i][j]._mylayout.setVisibility(View.VISIBLE);
					_clsCardPlace[i][j]._imageCard.setVisibility(View.VISIBLE);
				 }
			 }
		 }
	}


	//##################################################################
	//# <<機能> レイアウトを見えないようにする
	//##################################################################
	public void invisibleLayout()
	 {
		 // Covers all 108 slots, but hides only the frame and the face, not the back or the
		 // selection overlay.
		 for(int i=0;i<18;i++){
			 for(int j=0;j<6;j++){
					_clsCardPlace[i][j]._imageCard.setVisibility(View.INVISIBLE);
					_clsCardPlace[i][j]._mylayout.setVisibility(View.INVISIBLE);
			 }
		 }
	}


	//##################################################################
	//# <<機能> 全ての画像を削除
	//##################################################################
	public void removeAllImage()
	 {
		LinearLayout placeBase = (LinearLayout)_mainActivity.findViewById(R.id.layout_place);

		// Unlike createDisp, this empties each row and then clears the whole container, so the
		// next createDisp must build the rows again.
		for(int i=0;i<18;i++){
			if(_baseLayout[i] != null) {
				_baseLayout[i].removeAllViews();
				_baseLayout[i] = null;
			}
		}

		placeBase.removeAllViews();

	}


	//##################################################################
	//# <<機能> カードを見えないようにする
	//##################################################################
	public void invisibleCard()
	{

	    //# カードを見えないようにする
		for(int i=0;i<18;i++) {
			// Hides all four views of every slot; the _isActive flags are left unchanged.
			for(int j=0;j<6;j++) {
				_clsCardPlace[i][j]._mylayout.setVisibility(View.INVISIBLE);
				_clsCardPlace[i][j]._imageCard.setVisibility(View.INVISIBLE);
				_clsCardPlace[i][j]._imageCardBack.setVisibility(View.INVISIBLE);
				_clsCardPlace[i][j]._imageSelect.setVisibility(View.INVISIBLE);
			}
		}

	}


	//##################################################################
	//# <<機能> カードを配置
	//##################################################################
	public void setCardData(int[] CardData,int ColMode)
	{

	    //################
	    //# 画像を取得など
	    //################
		//# ビットマップを作成
	    CreateBitmap();

	    int cnt = 0;
	    for(int i=0;i<getLow(ColMode);i++){
	    	for(int j=0;j<ColMode;j++){
	    		// Only active slots take values, filled row by row, so values land in the slots
	    		// createDisp activated.
	    		if(_clsCardPlace[i][j]._isActive) {

	    			//# 使用後のカードを出さないようにする
	    			if(CardData.length == cnt || CardData[cnt] == Define.USE_DATA) {
	    				break;
	    			}

	    			//# マーク・数値設定
	    			_clsCardPlace[i][j]._intMark = CardData[cnt] / Define.MarkMax;
	    			// Same mark and 1-based number split as CreateBitmap.
	    			_clsCardPlace[i][j]._intNumber = (CardData[cnt] % Define.MarkMax) + 1;
					cnt++;
	    			// The caller's array is changed in place: each dealt entry is overwritten, so
	    			// a second call with the same array deals nothing.
	    			CardData[cnt - 1] = Define.USE_DATA;		//# 値を使用しないように-1を設定

					//# Bitmapの設定
					String strTmp = getMark(_clsCardPlace[i][j]._intMark) + "_" + _clsCardPlace[i][j]._intNumber;

					int imageView = _mainActivity.getResources().getIdentifier(strTmp, "drawable", _mainActivity.getPackageName());
					try {
						//# リソースからメモリに読み込む(戻りにはRecycledの危険性があるため使用禁止)
						BitmapCache _cache = BitmapCache.getInstance();
						_clsCardPlace[i][j]._imageCard.setImageDrawable(null);
						_clsCardPlace[i][j]._imageCard.setBackgroundDrawable(null);
						_clsCardPlace[i][j]._imageCard.setImageBitmap(_cache.getImage(imageView));
					} catch(Exception e) {
						// A failed image load is logged and followed by a request for finalization
						// and garbage collection; the slot keeps its new mark and number either
						// way.
						Log.e("SetBitmap","setImageBitmap",e);
						System.runFinalization();
						System.gc();
					}
				}
			}
		}

	}


	//##################################################################
	//# <<機能> マークを変換
	//##################################################################
	public String getMark(int index)
	{
		// An index matching none of the four marks yields the text "null", so the drawable looked
		// up becomes "null_" plus the number.
		String strMark =  "null";
		switch(index) {
		case(Define.spade):strMark = "spade"; break;
		case(Define.club):strMark = "club"; break;
		case(Define.heart):strMark = "heart"; break;
		case(Define.dia):strMark = "dia"; break;
		}

		return strMark;
	}


	//##################################################################
	//# <<機能> タッチ処理したImageButtonはカードかチェック
	//##################################################################
	public boolean CheckTouchCard(View v)
	{
		// Scans all 108 slots; a touched view belonging to an inactive slot returns false.
		for(int i=0;i<18;i++) {
			for(int j=0;j<6;j++) {
				if((v == _clsCardPlace[i][j]._imageCard) || (v == _clsCardPlace[i][j]._imageSelect)){
					if(_clsCardPlace[i][j]._isActive) {
						return true;
					}
				}
			}
		}

		return false;
	}


	//##################################################################
	//# <<機能> 選択したカードのパネルの色変更
	//##################################################################
	public void setSelectCard(View v)
	{
		for(int i=0;i<18;i++) {
			for(int j=0;j<6;j++) {
				// Each view belongs to one slot, so after this call at most the touched slot shows
				// its overlay; a view from no slot hides every overlay.
				if(v == _clsCardPlace[i][j]._imageCard || v == _clsCardPlace[i][j]._imageSelect){

					_clsCardPlace[i][j]._imageSelect.setVisibility(View.VISIBLE);

				} else {
					_clsCardPlace[i][j]._imageSelect.setVisibility(View.INVISIBLE);

				}
			}
		}

	}


	//##################################################################
	//# <<機能> カードオブジェクト取得
	//##################################################################
	public BaseCard getObject(int x,int y)
	{
		// No bounds check: x must be below 18 and y below 6.
		return _clsCardPlace[x][y];
	}


	//##################################################################
	//# <<機能> カードイメージがクリックされているかチェック
	//##################################################################
	public boolean getSelectCard(int ColMode)
	{
		// Only the current grid is searched, so an overlay left visible outside it is not
		// reported.
		for(int i=0;i<getLow(ColMode);i++) {
			for(int j=0;j<ColMode;j++) {
				if(_clsCardPlace[i][j]._imageSelect.getVisibility() == View.VISIBLE) {
					return true;
				}
			}
		}

		return false;
	}


	//##################################################################
	//# <<機能> アクティブなカードの数を求める
	//##################################################################
	public int getActiveCardCnt()
	{
		int ret = 0;
		for(int i=0;i<18;i++) {
			for(int j=0;j<6;j++) {
				if(_clsCardPlace[i][j]._isActive) {
					// Counts across all 108 slots; since createDisp clears every flag first, this
					// matches the active slots of the current grid.
					ret++;
				}
			}
		}
		return ret;
	}


	//##################################################################
	//# <<機能> カードの数字とマークを取得
	//##################################################################
	public int[] getcardMarkAndNum(int x,int y)
	{
		// Returns {mark, number}, in that order.
		int ret[] = {_clsCardPlace[x][y]._intMark,_clsCardPlace[x][y]._intNumber};
		return ret;
	}


	//##################################################################
	//# <<機能> 選択したカードと同じパネルをクリックしたかを導く
	//##################################################################
	public boolean CheckSameCard(View v)
	{
		for(int i=0;i<18;i++) {
			for(int j=0;j<6;j++) {
				// Takes the first visible overlay in row order and compares it only with the
				// touched selection image, so touching the face of that same slot returns false.
				if(_clsCardPlace[i][j]._imageSelect.getVisibility() == View.VISIBLE) {
					return (_clsCardPlace[i][j]._imageSelect == v);
				}
			}
		}

		return false;
	}


	//##################################################################
	//# <<機能> 選択したカードのすべてのクリック状態を解除
	//##################################################################
	public void resetAllSelect()
	{
			for(int i=0;i<18;i++) {
				for(int j=0;j<6;j++) {
					_clsCardPlace[i][j]._imageSelect.setVisibility(View.INVISIBLE);
				}
		}
	}


	//##################################################################
	//# <<機能> カードの削除処理を行う(削除された場合にはtrueを返す)
	//##################################################################
	public boolean cardDeleteCheck(View v,int ColMode)
	{
		boolean isMove = false;

		//# ２点の座標値
		int[] SelctCardPoint = new int[2];
		// Both points stay at {0, 0} when no match is found; if neither is found they are equal
		// and the method returns false.
		int[] TouchCardPoint = new int[2];

		//# 選択されているカードの座標とタッチ押されたカードの座標を取得
		for(int i=0;i<getLow(ColMode);i++) {
			for(int j=0;j<ColMode;j++) {
				if(_clsCardPlace[i][j]._imageSelect.getVisibility() == View.VISIBLE) {
					// If several overlays are visible, the last one in row order wins.
					SelctCardPoint[0] = i;
					SelctCardPoint[1] = j;
				}
				if(v == _clsCardPlace[i][j]._imageCard || v == _clsCardPlace[i][j]._imageSelect) {
					TouchCardPoint[0] = i;
					TouchCardPoint[1] = j;
				}
			}
		}

		//# 移動できるカードか
		if(SelctCardPoint[0] == TouchCardPoint[0] && SelctCardPoint[1] == TouchCardPoint[1]) {
			return false;
		}

		// The next two checks require the rows and the columns to differ by at most 1, so diagonal
		// neighbours count. For example, (2,3) and (3,4) pass, while (2,3) and (4,3) fail.
		if(SelctCardPoint[0] != TouchCardPoint[0] && SelctCardPoint[0] + 1 != TouchCardPoint[0] && SelctCardPoint[0] - 1 != TouchCardPoint[0]) {
			return false;
		}

		if(SelctCardPoint[1] != TouchCardPoint[1] && SelctCardPoint[1] + 1 != TouchCardPoint[1] && SelctCardPoint[1] - 1 != TouchCardPoint[1]) {
			return false;
		}

		//# オブジェクトを取得
		BaseCard Select = _clsCardPlace[SelctCardPoint[0]][SelctCardPoint[1]];
		BaseCard Touch = _clsCardPlace[TouchCardPoint[0]][TouchCardPoint[1]];

		//# ２つ以上のクリックはカードで処理する
		if(Select == Touch) {
			return false;
		}

		//# 数字とマークが一致したら処理続行(同じ数字であるかのチェック)
		if(Select._intNumber != Touch._intNumber) {
			// A pair needs the same number and a different mark; two cards with identical number
			// and mark are rejected at the next check.
			return false;
		}

		//# マークと数値が複数同じなら動かさないようにする
		if(Select._intNumber == Touch._intNumber && Select._intMark == Touch._intMark) {
			return false;
		}

		//# マークを見えないようにし、パネルも見えないようにする
		cardDelete(Select,Touch);

		//# 親にイベントさせる
		if(_listener != null) {
			_listener.onCardDeleted(Select,Touch);
		}

		isMove = true;

		return isMove;
	}


	//##################################################################
	//# <<機能> カードの削除
	//##################################################################
	public void cardDelete(BaseCard Select,BaseCard Touch)
	{
		// Only the frame and the face are hidden; the selection overlay and the back keep their
		// visibility.
		Select._mylayout.setVisibility(View.INVISIBLE);
		Select._imageCard.setVisibility(View.INVISIBLE);
		Select._isActive = false;

		Touch._mylayout.setVisibility(View.INVISIBLE);
		Touch._imageCard.setVisibility(View.INVISIBLE);
		Touch._isActive = false;
	}


	//##################################################################
	//# <<機能> カードを並ばせる
	//##################################################################
	public void cardPack(int ColMode)

	{
		// The four lists are filled in the same row order, so index k in each describes the k-th
		// active card.
		ArrayList<Integer> aryNum = new ArrayList<Integer>();		//数値の配列
		ArrayList<Integer> aryMark = new ArrayList<Integer>();	//マークの配列
		ArrayList<NameValuePair> aryPospair = new ArrayList<NameValuePair>();				//位置の配列
		ArrayList<NameValuePair> aryNumMarkpair = new ArrayList<NameValuePair>();

		//#######################
		//# データを取得
		//#######################
		for(int i=0;i<getLow(ColMode);i++) {
			for(int j=0;j<ColMode;j++) {
				if(_clsCardPlace[i][j]._isActive) {
					aryNum.add(_clsCardPlace[i][j]._intNumber);
					aryMark.add(_clsCardPlace[i][j]._intMark);

					//# 位置を取得
					int[] LocaArr = new int[2];
					_clsCardPlace[i][j]._mylayout.getLocationInWindow(LocaArr);
					// Window coordinates are stored as text pairs, with x as the name and y as the
					// value; they become the start points of the move events.
					aryPospair.add(new BasicNameValuePair(String.valueOf(LocaArr[0]),String.valueOf(LocaArr[1])));	//Pos用のペアを生成

					//# カードの数値とマークを保持しておく
					aryNumMarkpair.add(new BasicNameValuePair(String.valueOf(_clsCardPlace[i][j]._intNumber),String.valueOf(_clsCardPlace[i][j]._intMark)));	//数値とマークのペアを生成
				}
			}
		}

		//##############
		//# 画像を取得
		//##############
		//# ビットマップを作成
	    CreateBitmap();

		//##########################
		//# 取得データを上書きする
		//##########################
		int aryCnt = 0;
	    for(int i=0;i<getLow(ColMode);i++){
	    	for(int j=0;j<ColMode;j++){
	    		//# データを設定
	    		if(aryNum.size() > aryCnt) {

	    			//# 静止の配列から値を取得
	    			_clsCardPlace[i][j]._intNumber = aryNum.get(aryCnt);
	    			_clsCardPlace[i][j]._intMark = aryMark.get(aryCnt);

					String strTmp = getMark(_clsCardPlace[i][j]._intMark) + "_" + _clsCardPlace[i][j]._intNumber;
					int imageViewId = _mainActivity.getResources().getIdentifier(strTmp, "drawable", _mainActivity.getPackageName());

					//# リソースからメモリに読み込む
					BitmapCache _cache = BitmapCache.getInstance();
					_clsCardPlace[i][j]._imageCard.setImageBitmap(_cache.getImage(imageViewId));
					aryCnt++;

					//# 移動先で表示し、移動元を隠す
	    			_clsCardPlace[i][j]._mylayout.setVisibility(View.INVISIBLE);
	    			_clsCardPlace[i][j]._imageCard.setVisibility(View.INVISIBLE);
					_clsCardPlace[i][j]._isActive = true;
	    		} else {
	    			_clsCardPlace[i][j]._mylayout.setVisibility(View.INVISIBLE);
	    			_clsCardPlace[i][j]._imageCard.setVisibility(View.INVISIBLE);
	    			_clsCardPlace[i][j]._isActive = false;
	    		}
			}
		}


		//######################################################
		//# カードの移動を行う
		//######################################################

		 //# 使用されたかのチェックを行う用の配列
		int[] useCheck = new int[aryNumMarkpair.size()];
		// Java already zero-fills int arrays; 0 means not yet reported and -1 means reported.
		for(int i=0;i<aryNumMarkpair.size();i++) {
			useCheck[i] = 0;		//全て未使用設定
		}

		//# 値を設定しながら移動
	    for(int i=0;i<getLow(ColMode);i++){
	    	for(int j=0;j<ColMode;j++){

	    		//# アクティブな時のみ
	    		if(_clsCardPlace[i][j]._isActive) {

	    			//# 配列にある数値とマークをチェック
	    			for(int y=0;y<aryNumMarkpair.size();y++) {
	    				int NameNum = Integer.valueOf(aryNumMarkpair.get(y).getName());
	    				int ValNum = Integer.valueOf(aryNumMarkpair.get(y).getValue());

	    				//# 数値とマークの一致をチェック
	    				if(NameNum == _clsCardPlace[i][j]._intNumber && ValNum == _clsCardPlace[i][j]._intMark) {
	    					int Number = NameNum;
	    					int Mark = ValNum;

	    					//# 数値とマークが同じならば移動イベント
		    		    	int[] stratPos = new int[2];
		    		    	int[] goalPos = new int[2];
		    		    	stratPos[0] = Integer.valueOf(aryPospair.get(y).getName());
		    		    	stratPos[1] = Integer.valueOf(aryPospair.get(y).getValue());
		    				// The goal is this slot's own window position; the views did not move,
		    				// only their contents changed.
		    				_clsCardPlace[i][j]._mylayout.getLocationInWindow(goalPos);				//位置を取得

		    				//# 使用済みの数値とする
		    				//# このチェックは最後のカードかを他クラスへ知らせるためのフラグになる
		    				useCheck[y] = -1;

		    				//# ほかに未使用なカードがあるかチェック
		    				boolean isLAst = true;
		    				// last is true only once every collected card has been reported. For
		    				// example, with 3 cards only the third event carries true.
		    				for(int idx=0;idx<useCheck.length;idx++) {
		    					if(useCheck[idx] != -1) {
		    						isLAst = false;		//未使用のカードがあった
		    						break;
		    					}
		    				}

	    					//# イベント発生(最後のカードかを通知)
			    			if(_listener != null) {
			    				_listener.onCardPack(stratPos,goalPos,Number,Mark,_clsCardPlace[i][j]._mylayout.getWidth(),_clsCardPlace[i][j]._mylayout.getHeight(),isLAst);
			    			}

	    				}
	    			}


				}
			}
		}

	}


	//##################################################################
	//# <<機能> 配置をシャッフルする
	//##################################################################
	public void shuffleTouch(int ColMode)
	{
		ArrayList<Integer> aryNum = new ArrayList<Integer>();		//数値の配列
		ArrayList<Integer> aryMark = new ArrayList<Integer>();	//マークの配列

		//#######################
		//# データを取得
		//#######################
		for(int i=0;i<getLow(ColMode);i++) {
			for(int j=0;j<ColMode;j++) {
				if(_clsCardPlace[i][j]._isActive) {
					aryNum.add(_clsCardPlace[i][j]._intNumber);
					aryMark.add(_clsCardPlace[i][j]._intMark);
				}
			}
		}

		//################
		//# 数値交換
		//################
		Random rnd = new Random();
		// Each position swaps with a random index anywhere in the list, which may be the position
		// itself.
		for(int i=0;i<aryNum.size();i++) {

			//# 入れ替え乱数を生成
			int ran = rnd.nextInt(aryNum.size());

			//# 入れ替え処理
			int tmpNum = aryNum.get(i);
			int tmpMark = aryMark.get(i);
			aryNum.set(i,aryNum.get(ran));			//値交換
			aryMark.set(i,aryMark.get(ran));		//値交換
			aryNum.set(ran,tmpNum);
			aryMark.set(ran,tmpMark);
		}


		//################################
		//# 取得データを上書きして表示
		//################################
		boolean finish = false;
	    for(int i=0;i<getLow(ColMode);i++){
	    	for(int j=0;j<ColMode;j++){
	    		// Values are written into the grid from its first slot onward regardless of
	    		// _isActive, and neither visibility nor the flags change. They line up with the
	    		// active cards only when those occupy the first N slots, as cardPack leaves them.
	    		if(aryNum.size() == 0) {
	    			finish = true;
	    			break;
	    		}

    			//# 静止の配列から値を取得
    			_clsCardPlace[i][j]._intNumber = aryNum.get(0);
    			_clsCardPlace[i][j]._intMark = aryMark.get(0);

    			//# 画像の設定
				String strTmp = getMark(_clsCardPlace[i][j]._intMark) + "_" + _clsCardPlace[i][j]._intNumber;
				int imageViewId = _mainActivity.getResources().getIdentifier(strTmp, "drawable", _mainActivity.getPackageName());

				//# リソースからメモリに読み込む
				BitmapCache _cache = BitmapCache.getInstance();
				_clsCardPlace[i][j]._imageCard.setImageBitmap(_cache.getImage(imageViewId));

				//# カードの減算
				aryNum.remove(0);
				aryMark.remove(0);
			}

	    	//# ループ周回抜け
	    	if(finish)  return;
		}

	}


	//##################################################################
	//# <<機能> ゲームオーバーチェック
	//# 返り値・・・true：まだ消せるカードがある、false：消せるカードがない
	//##################################################################
	public boolean CheckGameOver(int ColMode)
	{
		for(int i=0;i<getLow(ColMode);i++) {
			for(int j=0;j<ColMode;j++) {

				//# マークと数値のチェック
				if(_clsCardPlace[i][j]._isActive) {

					// Checks all eight neighbours for an active card with the same number; marks
					// are not compared here, unlike in cardDeleteCheck.
					if((i - 1 >= 0 && j - 1 >= 0) &&
					  (_clsCardPlace[i - 1][j - 1]._isActive) && (_clsCardPlace[i - 1][j - 1]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

					if((i - 1 >= 0) &&
					  (_clsCardPlace[i - 1][j]._isActive) && (_clsCardPlace[i - 1][j]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

					if((i - 1 >= 0 && j + 1 < ColMode) &&
					  (_clsCardPlace[i - 1][j + 1]._isActive) && (_clsCardPlace[i - 1][j + 1]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

					if((j - 1 >= 0) &&
					  (_clsCardPlace[i][j - 1]._isActive) && (_clsCardPlace[i][j - 1]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}



					if((j + 1 < ColMode) &&
					  (_clsCardPlace[i][j + 1]._isActive) && (_clsCardPlace[i][j + 1]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

					// The three checks on the row below use ColMode, not getLow(ColMode), to bound
					// i + 1.
					if((j - 1 >= 0 && i + 1 < ColMode) &&
					  (_clsCardPlace[i + 1][j - 1]._isActive) && (_clsCardPlace[i + 1][j - 1]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

					if((i + 1 < ColMode) &&
					  (_clsCardPlace[i + 1][j]._isActive) && (_clsCardPlace[i + 1][j]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

					if((i + 1 < ColMode && j + 1 < ColMode) &&
					  (_clsCardPlace[i + 1][j + 1]._isActive) && (_clsCardPlace[i + 1][j + 1]._intNumber == _clsCardPlace[i][j]._intNumber)) {
						return true;
					}

				}
			}
		}

		return false;
	}


	//##################################################################
	//# <<機能> ゲームクリアチェック(アクティブなカードが存在すればfalse)
	//# 返り値・・・true：ゲームクリア、false：カードが残っている
	//##################################################################
	public boolean CheckClear(int ColMode)
	{
		// Returns true when the current grid has no active slot, including a grid that was never
		// dealt.
		for(int i=0;i<getLow(ColMode);i++) {
			for(int j=0;j<ColMode;j++) {
				if(_clsCardPlace[i][j]._isActive) {
					return false;
				}
			}
		}

		return true;
	}


	//##################################################################
	//# <<機能> カードのオブジェクトを取得
	//##################################################################
	public ImageButton getlayout(int x,int y)
	{
		// Returns the face button of slot (x, y), with no bounds check.
		return _clsCardPlace[x][y]._imageCard;
	}


	//##################################################################
	//# <<機能> 裏画像を表示
	//##################################################################
	public void setBackImageVisible(int x,int y)
	{
		// Shows the frame and the back, hides the face and the overlay, and leaves _isActive
		// unchanged.
		_clsCardPlace[x][y]._mylayout.setVisibility(View.VISIBLE);
		_clsCardPlace[x][y]._imageCardBack.setVisibility(View.VISIBLE);
		_clsCardPlace[x][y]._imageCard.setVisibility(View.INVISIBLE);
		_clsCardPlace[x][y]._imageSelect.setVisibility(View.INVISIBLE);
	}


	//##################################################################
	//# <<機能> カードのサイズ取得
	//##################################################################
	public int[] getCardSize(int x,int y)
	{
		int[] ret = new int[2];
		// x and y are not used: the size always comes from slot [0][0], and the height uses the
		// same truncating 4:5 rule as createLayoutPos. For example, a width of 102 gives 25 * 5 =
		// 125.
		ret[0] = _clsCardPlace[0][0]._mylayout.getWidth();
		ret[1] = ret[0] / 4 * 5;

		return ret;
	}


}
