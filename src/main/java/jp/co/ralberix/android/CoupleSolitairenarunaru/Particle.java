/*
 * Holds one particle's image view and a shown flag, which starts false.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.widget.ImageView;

//パーティクル用クラス
public class Particle {
	
	//パーティクルの表示有無
	public Boolean _isActive;

	//パーティクルの画像
	public ImageView  _imgparticle;

	//コンストラクタ
	public Particle(){
		_isActive = false;
	
	}
	
}
