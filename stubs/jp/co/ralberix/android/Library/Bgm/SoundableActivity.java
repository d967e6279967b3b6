package jp.co.ralberix.android.Library.Bgm;

import android.app.Activity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the maker's library: a screen of the app, whose BGM BgmManager keeps going, that lets
 * one tap leave it: checkLockableFlg answers true once, then false until the screen resumes.
 */
public class SoundableActivity extends Activity {
	protected final ReentrantLock _lock = new ReentrantLock();
	private boolean _isLockable = true;

	protected boolean checkLockableFlg() {
		boolean lockable = _isLockable;
		_isLockable = false;
		return lockable;
	}

	@Override
	protected void onResume() {
		super.onResume();
		_isLockable = true;
	}
}
