package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around the vertical axis through (centerX, centerY): it narrows to an edge,
 * the face turning away is hidden and the other shown, and it widens again. It turns from the
 * front to the back, or from the back to the front after reverse().
 */
public class FrontBackSwitchAnimator extends Animation {
	private final View _frontView;
	private final View _backView;
	private final float _centerX;
	private final float _centerY;
	private boolean _isReverse = false;
	private boolean _isSwitched = false;

	public FrontBackSwitchAnimator(View frontView, View backView, float centerX, float centerY, int duration) {
		_frontView = frontView;
		_backView = backView;
		_centerX = centerX;
		_centerY = centerY;
		setDuration(duration);
	}

	/** 裏から表へめくる */
	public void reverse() {
		_isReverse = true;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime >= 0.5f && !_isSwitched) {
			_isSwitched = true;
			(_isReverse ? _backView : _frontView).setVisibility(View.INVISIBLE);
			(_isReverse ? _frontView : _backView).setVisibility(View.VISIBLE);
		}
		// The width seen from the front is |cos| of the angle turned, 0 to 180 degrees.
		float scaleX = (float) Math.abs(Math.cos(Math.PI * interpolatedTime));
		t.getMatrix().setScale(scaleX, 1f, _centerX, _centerY);
	}
}
