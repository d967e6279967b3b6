/*
 * Plays MenuActivity under Robolectric: it clicks buttons with a real-time wait and reads each
 * button image back as the resource id its bitmap came from. It checks the start intent's speed
 * and sound extras, the speed and sound settings across a relaunch, the BGM player, sound-pool
 * release, that help, other apps and the privacy page open once, the logo's timing, and the
 * turning card.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import jp.co.ralberix.android.Library.Bgm.BgmManager;
import jp.co.ralberix.android.Library.OtherApps.OtherApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;

	@Before
	public void open() {
		Host.prepare();
		launch();
	}

	private void launch() {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		Host.run(100);
	}

	private void relaunch() {
		// Takes the old menu through its full teardown before a new one is built, so the settings
		// and sound-pool checks see a real restart.
		controller.pause().stop().destroy();
		launch();
	}

	/** Taps a button and waits out the app's 100 ms guard against a double tap. */
	private void tap(int id) {
		menu.findViewById(id).performClick();
		Host.runReal(150);
	}

	static int imageOf(View view) {
		// Works only for an ImageView holding a BitmapDrawable; any other view or drawable throws
		// ClassCastException.
		return shadowOf(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static boolean isBgmPlaying() {
		// BgmManager is a singleton, so its player outlives a relaunch; a null player means no
		// music was set up.
		MediaPlayer player = Host.field(BgmManager.getInstance(), "_player");
		return player != null && player.isPlaying();
	}

	@Test
	public void startOpensTheGameWithSpeedAndSound() {
		// One tap moves speed1 to speed2, which the intent carries as 0.8, and one tap turns sound
		// on from off.
		tap(R.id.button_animetionspeed);
		tap(R.id.button_sound);
		tap(R.id.button_start);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0.8f, started.getFloatExtra("animation_speed", 0), 0);
		assertTrue(started.getBooleanExtra("sound", false));
	}

	/** Counts the sound pools made, and those the app releases (not the finalizer). */
	@Implements(SoundPool.class)
	public static class CountingSoundPool extends ShadowSoundPool {
		/**
		 * Static counters shared by every pool made while this shadow is active.
		 */
		static int made, released;

		public CountingSoundPool() {
			made++;
		}

		@Implementation
		protected void release() {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				released++;
			}
		}
	}

	@Test
	@Config(shadows = CountingSoundPool.class)
	public void soundButtonSwitchesImageAndBgmAndIsReadBack() {
		assertEquals(R.drawable.soundoff, imageOf(menu.findViewById(R.id.button_sound)));
		tap(R.id.button_sound);
		assertEquals(R.drawable.soundon, imageOf(menu.findViewById(R.id.button_sound)));
		assertTrue(isBgmPlaying());

		relaunch();
		// After the relaunch, every pool except the new menu's must have been released on the main
		// thread.
		assertEquals("each sound pool but the open menu's is released", CountingSoundPool.made - 1, CountingSoundPool.released);
		assertEquals(R.drawable.soundon, imageOf(menu.findViewById(R.id.button_sound)));
		assertTrue(isBgmPlaying());
		tap(R.id.button_sound);
		assertEquals(R.drawable.soundoff, imageOf(menu.findViewById(R.id.button_sound)));
		assertFalse(isBgmPlaying());
	}

	@Test
	public void speedButtonStepsAndIsReadBack() {
		// Five taps go through speed2 to speed5 and wrap back to speed1.
		int[] images = { R.drawable.speed2, R.drawable.speed3, R.drawable.speed4, R.drawable.speed5, R.drawable.speed1 };
		assertEquals(R.drawable.speed1, imageOf(menu.findViewById(R.id.button_animetionspeed)));
		for (int image : images) {
			tap(R.id.button_animetionspeed);
			assertEquals(image, imageOf(menu.findViewById(R.id.button_animetionspeed)));
		}
		tap(R.id.button_animetionspeed);
		// Two more taps reach speed3; the relaunch reads it back and start sends 0.6.
		tap(R.id.button_animetionspeed);
		relaunch();
		assertEquals(R.drawable.speed3, imageOf(menu.findViewById(R.id.button_animetionspeed)));
		tap(R.id.button_start);
		assertEquals(0.6f, shadowOf(menu).getNextStartedActivity().getFloatExtra("animation_speed", 0), 0);
	}

	@Test
	public void helpOtherAppsAndPrivacyPolicyOpenTheirScreensOnce() {
		tap(R.id.button_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		tap(R.id.button_help);
		// With no pause and resume in between, a second tap on help starts nothing.
		assertNull("a second tap opens nothing more", shadowOf(menu).getNextStartedActivity());

		// Pause and resume let the next button open its screen.
		controller.pause().resume();
		tap(R.id.button_app);
		assertEquals(OtherApp.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		controller.pause().resume();
		tap(R.id.button_privacypolicy);
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The privacy button opens the policy page in a browser with ACTION_VIEW.
		assertEquals(Uri.parse("http://www.company-site.example/sub4.html"), browser.getData());
	}

	@Test
	public void logoGoesAfterThreeAndAHalfSeconds() {
		// At 3.3 s the logo still shows, and by 4.1 s it is gone.
		Host.run(3300);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.logo).getVisibility());
		Host.run(800);
		assertEquals(View.GONE, menu.findViewById(R.id.logo).getVisibility());
	}

	@Test
	public void cardKeepsTurning() {
		View front = menu.findViewById(R.id.image_animetioncard);
		int turns = 0;
		int shown = front.getVisibility();
		// In 2 s of 16 ms frames, each turn changes the front's visibility once, at its midpoint,
		// so the loop counts turns.
		for (int t = 0; t < 2000; t += 16) {
			Host.run(16);
			if (front.getVisibility() != shown) {
				shown = front.getVisibility();
				turns++;
			}
		}
		assertTrue("turns: " + turns, turns >= 6);
	}
}
