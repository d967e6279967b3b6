package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: what Robolectric must know before the app runs,
 * and the main looper run as on a device.
 */
final class Host {
	private Host() {
	}

	/** A frame each 16 ms as the clock moves, and the BGM's media info for MediaPlayer. */
	static void prepare() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		String bgm = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/2130968578";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(bgm)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs the main looper for ms of its clock, a frame at a time. */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Runs the main looper for ms of real time too, for the app's java.util.Timer threads. */
	static void runReal(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			sleep(5);
			run(16);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A private field of the app's, for what the app keeps to itself. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
