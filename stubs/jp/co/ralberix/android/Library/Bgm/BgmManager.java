package jp.co.ralberix.android.Library.Bgm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the maker's BGM library (not served anywhere), written from the app's calls.
 * Loops the BGM with MediaPlayer while sound is on and one of the app's screens is started, so
 * the music goes on across the app's screens and pauses while the app is in the background.
 */
public class BgmManager implements Application.ActivityLifecycleCallbacks {
	private static final BgmManager _instance = new BgmManager();

	private Context _context;
	private Uri _uri;
	private boolean _isSound = false;
	private int _startedScreens = 0;
	private MediaPlayer _player;

	public static BgmManager getInstance() {
		return _instance;
	}

	/** The BGM's source. */
	public void setUri(Uri uri) {
		if (_uri != null && !_uri.equals(uri)) {
			release();
		}
		_uri = uri;
		refresh();
	}

	/** Plays the BGM in a loop when true, stops it when false. */
	public void setisSound(boolean isSound, Context context) {
		watch(context);
		_isSound = isSound;
		if (!isSound) {
			release();
		}
		refresh();
	}

	/** Counts the app's started screens from here on: the app sets the sound in its first onCreate. */
	private void watch(Context context) {
		if (_context != context.getApplicationContext()) {
			release();
			_context = context.getApplicationContext();
			((Application) _context).registerActivityLifecycleCallbacks(this);
			_startedScreens = 0;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		_startedScreens++;
		refresh();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		_startedScreens--;
		refresh();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	private void refresh() {
		if (!_isSound || _uri == null || _context == null || _startedScreens <= 0) {
			if (_player != null && _player.isPlaying()) {
				_player.pause();
			}
			return;
		}
		try {
			if (_player == null) {
				_player = new MediaPlayer();
				_player.setDataSource(_context, _uri);
				_player.setLooping(true);
				_player.prepare();
			}
			if (!_player.isPlaying()) {
				_player.start();
			}
		} catch (Exception e) {
			Log.e("BgmManager", "BGM", e);
			release();
		}
	}

	private void release() {
		if (_player != null) {
			_player.release();
			_player = null;
		}
	}
}
