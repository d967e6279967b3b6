package jp.co.ralberix.android.Library.Ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's ad library: the view where the banner goes.
 */
public class AdRootView extends FrameLayout {
	public AdRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
