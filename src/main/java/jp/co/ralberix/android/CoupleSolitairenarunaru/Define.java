/*
 * Shared constants (sound indices, card and suit counts, mode codes with their per-mode values,
 * line speeds, particle counts) plus static helpers for view bitmaps. SetImage can first call
 * recycleBitmap on the view's current image, then decodes the new resource through CreateBitmap
 * and puts it on the view. cleanupView walks a view tree depth-first, dropping images,
 * backgrounds, SeekBar drawables and click and key listeners. HelpActivity calls it from onDestroy
 * on its root view.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

/*
 * 複数の画面で使用される定数
 */
public class Define {
    //BGM
	public static final int sound_alert = 0;
	public static final int sound_animation = 1;
	public static final int sound_click = 2;
	public static final int sound_delete = 3;
	public static final int sound_finish = 4;
	public static final int sound_gamestart = 5;
	public static final int sound_gameover = 6;
	public static final int MAXCARD_CNT = 7;
	public static final int CardMax = 52;
	public static final int MarkMax = 13;
	public static final int spade = 0;
	public static final int club = 1;
	public static final int heart = 2;
	public static final int dia = 3;
	
	public static final String PREF_SHUFFLE = "pref_shuffle";
	public static final String SHUFFLE_ONOFF = "shuffle_onoff";
	public static final int KINDLE_CHECK = 0;
	public static final int USE_DATA = -1;
	
	// mode
	public static final int MODE_1 = 3;
	public static final int MODE_2 = 4;
	public static final int MODE_3 = 5;
	public static final int MODE_4 = 6;
	public static final int helpPage = 7;

	// mode別の残枚数
	public static final int mode1_low = 18;
	public static final int mode2_low = 13;
	public static final int mode3_low = 11;
	public static final int mode4_low = 9;
	
	//ラインスピード
	public static final float speed1 = 1F;
	public static final float speed2 = 0.8F;
	public static final float speed3 = 0.6F;
	public static final float speed4 = 0.4F;
	public static final float speed5 = 0.2F;

	// パーティクル
	public static final int particleNum = 15;	 // パーティクルの個数
	/**
	 * Six times particleNum, so 15 * 6 = 90.
	 */
	public static final int particleMax = particleNum*6;
	
	/*-
	*ビットマップと画像ボタンの設定
	*@param view ImageViewインスタンス
	*@param resid イメージリソースID
	*@param res　リソース
	*@param recycle true:設定前に既存のBitmapを解放する
	*/
	public static void SetImage(View view, int resid ,Resources res, boolean recycle) {
		// Recycling frees the bitmap the view shows now, before the new one is decoded and set.
		if(recycle){
			recycleBitmap(view);
		}
		
		if(view instanceof ImageView){    
			ImageView imgView = (ImageView)view;

			try{
				// Decoded purgeable and unscaled; if decoding throws, CreateBitmap returns null
				// and the view ends up with no image.
				Bitmap bitTemp = CreateBitmap(resid,res,true);
				// Both the image and the background are cleared, so only the new bitmap remains on
				// the view.
				imgView.setImageDrawable(null);
				imgView.setBackgroundDrawable(null);
				imgView.setImageBitmap(bitTemp);
			}catch(Exception e){
				Log.e("SetBitmap", "setImageBitmap", e);
				// Failures are only logged, after which finalization and a garbage collection are
				// requested; nothing is rethrown to the caller.
				System.runFinalization();
				System.gc();
			}
		} else if(view instanceof ImageButton){
            ImageButton imgbtn = (ImageButton)view;

            try{
                Bitmap bitTemp = CreateBitmap(resid,res,true);
                imgbtn.setImageDrawable(null);
                imgbtn.setBackgroundDrawable(null);
                imgbtn.setImageBitmap(bitTemp);
            }catch(Exception e){
                Log.e("SetBitmap", "setImageBitmap", e);
                System.runFinalization();
                System.gc();
            }
        }
	}

	/*-
	*ビットマップの解放
	*@param view ImageViewインスタンス
	*/
	public static void recycleBitmap(View view){
		Bitmap bmp;
		if(view instanceof ImageView){    
			ImageView imgView = (ImageView)view;
			
			try{
				// A view with no drawable, or with a drawable that is not a BitmapDrawable, throws
				// here; the catch below logs it and the call does nothing.
				BitmapDrawable bitmapdr = (BitmapDrawable)imgView.getDrawable();
				bmp = bitmapdr.getBitmap();
				if(bmp != null){
					// The view still refers to the recycled bitmap, so it must be given a new
					// image before it is drawn again, as SetImage does.
					bmp.recycle();
				}		
			}catch(Exception e){
				Log.d("error", "Bitmap取得できませんでした");
			}
		} else if(view instanceof ImageButton){
            ImageButton imgbtn = (ImageButton)view;

            try{
                BitmapDrawable bitmapdr = (BitmapDrawable)imgbtn.getDrawable();
                bmp = bitmapdr.getBitmap();
                if(bmp != null){
                    bmp.recycle();
                }
            }catch(Exception e){
                Log.d("error", "Bitmap取得できませんでした");
            }
        }

	}

	/*-
	 * Bitmapイメージの生成
	 * @param option true:パージャブルフラグをON/false:デフォルト設定で読み込み
	 */
	public static Bitmap CreateBitmap(int imgId ,Resources baseRes ,boolean option){
		Bitmap b_src = null;
		try{
			// inPurgeable lets the system reclaim the pixel memory, and inScaled false keeps the
			// image at its stored pixel size instead of scaling it to screen density.
			if(option){
				BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
				bmfOptions.inPurgeable = true;
				bmfOptions.inScaled = false;
				b_src = BitmapFactory.decodeResource(baseRes, imgId, bmfOptions);
			}else{
				// Default options, so the resource is density-scaled as usual.
				b_src = BitmapFactory.decodeResource(baseRes, imgId);
			}
		}catch(Exception e){
			Log.e("CreateBitmap", "setImageBitmap", e);
			System.runFinalization();
			System.gc();
		}
		return b_src;
	}
	
	/*-
	 * Viewとその子Viewのイメージ・リスナーを開放
	 * @param view Viewインスタンス
	 */
	public final static void cleanupView(View view) {
        // ImageButton is tested before ImageView; both branches clear the foreground drawable.
        if (view instanceof ImageButton) {
            ImageButton ib = (ImageButton) view;
            ib.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar sb = (SeekBar) view;
            sb.setProgressDrawable(null);
            sb.setThumb(null);
        }
        // Every view loses its background, whatever its type.
        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            
            int size = vg.getChildCount();
            // Children are cleaned recursively before this view's own listeners are cleared.
            for (int i = 0; i < size; i++) {
                cleanupView(vg.getChildAt(i));
            }
        }

        // Clearing the listeners drops the view's references to its handler objects.
        view.setOnClickListener(null);
        view.setOnKeyListener(null);
    }
}
