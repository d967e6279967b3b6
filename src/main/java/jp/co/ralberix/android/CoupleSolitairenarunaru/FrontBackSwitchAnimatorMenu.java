package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.view.View;

/**
 * The menu's turning card: the same turn as FrontBackSwitchAnimator.
 */
public class FrontBackSwitchAnimatorMenu extends FrontBackSwitchAnimator {
	public FrontBackSwitchAnimatorMenu(View frontView, View backView, float centerX, float centerY, int duration) {
		super(frontView, backView, centerX, centerY, duration);
	}
}
