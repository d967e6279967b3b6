/*
 * Drives GameTimer.update from the main looper. start posts a runnable that reposts itself 50 ms
 * later for as long as _isRunning holds, and stop clears the flag and drops any pending post, so a
 * second start cannot run two chains at once.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its GameTimer's update on the main thread every INTERVAL ms, from start until stop.
 */
public class LoopEngine {
	private static final long INTERVAL = 50;
	private final GameTimer _gameTimer;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private boolean _isRunning = false;

	private final Runnable _loop = new Runnable() {
		public void run() {
			if (_isRunning) {
				_gameTimer.update();
				_handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public LoopEngine(GameTimer gameTimer) {
		_gameTimer = gameTimer;
	}

	public void start() {
		if (!_isRunning) {
			_isRunning = true;
			_handler.post(_loop);
		}
	}

	public void stop() {
		_isRunning = false;
		_handler.removeCallbacks(_loop);
	}
}
