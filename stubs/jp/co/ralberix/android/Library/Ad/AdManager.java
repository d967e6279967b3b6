package jp.co.ralberix.android.Library.Ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Stand-in for the maker's ad library; ad services are not rebuilt. It answers the ad pattern
 * later on the main thread as a fetch would, and shows a plain strip where the banner goes.
 */
public class AdManager {
	private static final AdManager _instance = new AdManager();

	public static interface onAdManagerActionListener {
		public void onGetAdPattern();
	}

	private onAdManagerActionListener _listener;
	private AdRootView _adRoot;

	public static AdManager getInstance() {
		return _instance;
	}

	public void getAdPattern(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_listener != null) {
					_listener.onGetAdPattern();
				}
			}
		});
	}

	public void setAdRoot(AdRootView adRoot) {
		_adRoot = adRoot;
	}

	public void setOnAdManagerActionListener(onAdManagerActionListener listener) {
		_listener = listener;
	}

	public void rotateAd() {
		if (_adRoot != null && _adRoot.getChildCount() == 0) {
			TextView banner = new TextView(_adRoot.getContext());
			banner.setText("Ad");
			banner.setGravity(Gravity.CENTER);
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(Color.DKGRAY);
			_adRoot.addView(banner);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		_adRoot = null;
		_listener = null;
	}

	public void showGameFeatAd(ImageButton button) {
	}

	/** The image of the ad wall's button. */
	public int getGameFeatBtnImageID(Context context) {
		return context.getResources().getIdentifier("gamefeat", "drawable", context.getPackageName());
	}
}
