package jp.co.ralberix.android.Library.Bgm;

import android.support.v4.app.FragmentActivity;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the maker's library: SoundableActivity's one-tap lock on a FragmentActivity.
 */
public class FragmentSoundableActivity extends FragmentActivity {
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
