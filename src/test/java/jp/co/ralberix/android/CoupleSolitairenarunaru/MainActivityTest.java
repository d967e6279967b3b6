/*
 * Plays MainActivity through real clicks and Robolectric's looper. Each test launches the game at
 * speed 0.2 with sound on and reaches the private game and place managers by reflection. It picks
 * a mode in the popup, waits until all 52 cards lie face up, and then lays a fixed deal over the
 * random one so that the pairs are known. Helpers read the board back as values mark * 13 + number
 * - 1, along with the timer text and the selection state. The tests cover the popup, the grids,
 * pairing, packing, the timer, the shuffle pile, game over, clearing with ranking, and the confirm
 * dialogs.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.ralberix.android.Library.Ranking.RankingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** A deal with one pair, the first two cards (the 1s of spade and club), and none after it. */
	static final int[] ONE_PAIR = new int[52];
	/** A deal sorted by number, so the first two cards always pair. */
	static final int[] BY_NUMBER = new int[52];
	static {
		// Index 0 keeps the default 0, so indexes 0 and 1 hold the two 1s, 0 and 13. The loop
		// writes value i - 1 until value reaches 13 and skips it, so index 14 gets 14 and every
		// later index i gets i.
		ONE_PAIR[1] = 13;
		for (int i = 2, value = 1; i < 52; i++, value++) {
			ONE_PAIR[i] = value == 13 ? ++value : value;
		}
		for (int i = 0; i < 52; i++) {
			// Lays out the four marks of each number in a row: i = 0 to 3 give 0, 13, 26 and 39,
			// the four 1s, and i = 4 gives 1. After a pair goes, the next two cards again share a
			// number.
			BY_NUMBER[i] = (i % 4) * 13 + i / 4;
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ManagerGame game;
	private ManagerPlace place;
	/**
	 * The column count of the chosen mode; place.getLow(mode) gives its row count.
	 */
	private int mode;

	@Before
	public void open() {
		Host.prepare();
		launch();
	}

	private void launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("animation_speed", 0.2f).putExtra("sound", true);
		// setup runs the activity through create, start and resume, so the popup and views exist
		// once it returns.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		// The managers are private to the app, so they are read by field name and break if those
		// fields are renamed.
		game = Host.field(main, "_MngGame");
		place = Host.field(game, "_MngPlace");
		Host.run(100);
	}

	private PopupWindow popup() {
		return Host.field(main, "_popupWindowMode");
	}

	/** Taps a view and waits out the app's 100 ms guard against a double tap. */
	private void tap(View view) {
		view.performClick();
		Host.runReal(150);
	}

	private void tap(int id) {
		tap(main.findViewById(id));
	}

	private void tapPopup(int id) {
		tap(popup().getContentView().findViewById(id));
	}

	private void tapCard(int row, int column) {
		BaseCard card = place.getObject(row, column);
		(card._imageSelect.getVisibility() == View.VISIBLE ? card._imageSelect : card._imageCard).performClick();
		Host.run(16);
	}

	private void tapDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once if the expected dialog never opened, rather than clicking a stale one.
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		Host.runReal(150);
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		// Polls for at most 20 s of real time, stepping the looper 20 ms of real time between
		// checks.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			Host.runReal(20);
		}
	}

	private boolean isDealt() {
		// A deal counts as finished only when no animation runs, all 52 cards are active, and each
		// active card shows its face with its back hidden.
		if (game._isAnimationNow || place.getActiveCardCnt() != 52) {
			return false;
		}
		for (int i = 0; i < place.getLow(mode); i++) {
			for (int j = 0; j < mode; j++) {
				BaseCard card = place.getObject(i, j);
				if (card._isActive && (card._imageCard.getVisibility() != View.VISIBLE
						|| card._imageCardBack.getVisibility() != View.INVISIBLE)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Taps a mode button of the popup and waits for the deal; columns is the mode's grid. */
	private void chooseMode(int button, int columns) {
		mode = columns;
		tapPopup(button);
		waitUntil("the cards are dealt face up", this::isDealt);
	}

	private void deal(int[] values) {
		// A copy is passed so that nothing done to the array reaches the shared constants.
		place.setCardData(values.clone(), mode);
	}

	private ArrayList<Integer> cards() {
		ArrayList<Integer> cards = new ArrayList<Integer>();
		for (int i = 0; i < place.getLow(mode); i++) {
			for (int j = 0; j < mode; j++) {
				if (place.getObject(i, j)._isActive) {
					int[] markAndNumber = place.getcardMarkAndNum(i, j);
					// For example, mark 1 with number 1 gives 13. Cards are listed in row-major
					// order, and empty places are skipped.
					cards.add(markAndNumber[0] * 13 + markAndNumber[1] - 1);
				}
			}
		}
		return cards;
	}

	private String time() {
		// Joins the two timer fields, so a new game reads "00:00.0" and a stopped one reads with
		// three digits after the point.
		return ((TextView) main.findViewById(R.id.textview_timer)).getText() + "."
				+ ((TextView) main.findViewById(R.id.textview_timer_min)).getText();
	}

	private boolean isSelected(int row, int column) {
		return place.getObject(row, column)._imageSelect.getVisibility() == View.VISIBLE;
	}

	static String textOf(View view) {
		// Collects the text of every TextView, depth first, one per line; any other leaf view adds
		// nothing.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void modePopupShowsWhenTheScreenOpens() {
		// At launch the mode popup is open, and the new-game and mode buttons stay disabled, with
		// new game showing its dimmed image.
		assertTrue(popup().isShowing());
		assertFalse(main.findViewById(R.id.imagebutton_newgame).isEnabled());
		assertFalse(main.findViewById(R.id.imagebutton_modeselect).isEnabled());
		assertEquals(R.drawable.btn_newgame_alpha, MenuActivityTest.imageOf(main.findViewById(R.id.imagebutton_newgame)));
	}

	@Test
	public void modeButtonsDealOntoTheirGridWithOrWithoutTheShufflePile() {
		chooseMode(R.id.imagebtn_mode2, 4);
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.layout_place);
		// 52 cards on 4 columns make 13 rows, and the last row, index 12, is full.
		assertEquals(13, rows.getChildCount());
		assertEquals(4, ((ViewGroup) rows.getChildAt(12)).getChildCount());
		assertEquals(R.drawable.column4, MenuActivityTest.imageOf(main.findViewById(R.id.image_gamemode)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.imagebtn_shuffle).getVisibility());
		assertTrue(main.findViewById(R.id.imagebutton_newgame).isEnabled());

		tap(R.id.imagebutton_modeselect);
		assertTrue(popup().isShowing());
		tapPopup(R.id.imagebtn_shuffle_onoff);
		chooseMode(R.id.imagebtn_mode4, 6);
		// 52 cards on 6 columns need 9 rows, which is 54 places, so the last two places are empty.
		assertEquals(9, rows.getChildCount());
		assertFalse("54 places for 52 cards", place.getObject(8, 5)._isActive);
		assertEquals(R.drawable.column6, MenuActivityTest.imageOf(main.findViewById(R.id.image_gamemode)));
		// With the shuffle switch off, the pile is not shown.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imagebtn_shuffle).getVisibility());
	}

	@Test
	public void shuffleSwitchIsSaved() {
		tapPopup(R.id.imagebtn_shuffle_onoff);
		// Switching shuffle off also changes the mode button's image; the relaunch then reads the
		// switch back from what was saved.
		assertEquals(R.drawable.mode1_off, MenuActivityTest.imageOf(popup().getContentView().findViewById(R.id.imagebtn_mode1)));
		controller.pause().stop().destroy();
		launch();
		assertEquals(R.drawable.modeshuffleswitch_off,
				MenuActivityTest.imageOf(popup().getContentView().findViewById(R.id.imagebtn_shuffle_onoff)));
	}

	@Test
	public void tapsSelectDeselectAndMoveTheSelection() {
		chooseMode(R.id.imagebtn_mode1, 3);
		deal(ONE_PAIR);
		tapCard(0, 0);
		assertTrue(isSelected(0, 0));
		tapCard(0, 0);
		assertFalse(isSelected(0, 0));
		tapCard(0, 0);
		// On 3 columns, (1,0) is index 3, which holds value 2 (number 3) and does not match the
		// selected 1.
		tapCard(1, 0);
		assertFalse(isSelected(0, 0));
		assertTrue("no pair: the selection moves", isSelected(1, 0));
		assertEquals(52, place.getActiveCardCnt());
	}

	@Test
	public void aPairClearsAndTheRestPackForward() {
		chooseMode(R.id.imagebtn_mode1, 3);
		deal(ONE_PAIR);
		// (0,1) holds 13 and (0,0) holds 0, both 1s, so the second tap clears them, and 600 ms
		// covers the removal.
		tapCard(0, 1);
		tapCard(0, 0);
		Host.run(600);
		ArrayList<Integer> rest = new ArrayList<Integer>();
		for (int i = 2; i < 52; i++) {
			rest.add(ONE_PAIR[i]);
		}
		// The 50 cards left keep their deal order, moved up into the freed places.
		assertEquals(rest, cards());
		assertTrue(place.getObject(0, 0)._imageCard.getVisibility() == View.VISIBLE);
	}

	@Test
	public void timerStartsAtTheFirstTapAndHoldsWhilePaused() {
		chooseMode(R.id.imagebtn_mode1, 3);
		deal(ONE_PAIR);
		Host.runReal(300);
		assertEquals("00:00.0", time());
		// (5,0) is index 15, a card that has no pair; only this first tap starts the clock.
		tapCard(5, 0);
		Host.runReal(400);
		String before = time();
		assertNotEquals("00:00.0", before);
		controller.pause();
		Host.runReal(1500);
		assertEquals(before, time());
		controller.resume();
		Host.runReal(300);
		// substring(3) drops "00:", so "00:01.2" becomes 1.2 seconds. Less than 1.2 s may pass
		// after resume, which allows for slow real time.
		float held = Float.parseFloat(before.substring(3)), now = Float.parseFloat(time().substring(3));
		assertTrue(before + " then " + time(), now > held && now < held + 1.2f);
	}

	@Test
	public void shufflePileReshufflesOnceSoThatAPairExistsThenHides() {
		chooseMode(R.id.imagebtn_mode1, 3);
		int[] noPair = new int[52];
		// Values 0 to 51 in order have no pair on 3 columns, since no two neighbours are 13 apart.
		Arrays.setAll(noPair, i -> i);
		deal(noPair);
		// CheckGameOver gives false for this deal and true once a pair exists.
		assertFalse(place.CheckGameOver(3));
		tap(R.id.imagebtn_shuffle);
		Host.run(1000);
		assertTrue(place.CheckGameOver(3));
		ArrayList<Integer> sorted = cards();
		sorted.sort(null);
		assertEquals(52, sorted.size());
		// All 52 cards remain: the highest value is still 51.
		assertEquals(51, (int) sorted.get(51));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imagebtn_shuffle).getVisibility());
		assertTrue("the timer starts", game._isGameNow);

		Host.runReal(3300);
		controller.pause().stop().destroy();
		Host.runReal(200);
		ImageView pile = (ImageView) main.findViewById(R.id.imagebtn_shuffle);
		Object shown = pile.getDrawable();
		Host.runReal(400);
		// After the screen is destroyed, the pile's drawable must stop changing.
		assertSame("the pile's animation stops with the screen", shown, pile.getDrawable());
	}

	@Test
	public void noPairAndNoShuffleLeftIsGameOver() {
		// With shuffle off, the only pair is cleared and nothing is left to try.
		tapPopup(R.id.imagebtn_shuffle_onoff);
		chooseMode(R.id.imagebtn_mode1, 3);
		deal(ONE_PAIR);
		tapCard(0, 0);
		tapCard(0, 1);
		Host.run(600);
		// 600 ms after the pair goes, game over is not yet shown; it is shown 600 ms later.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageview_gameover).getVisibility());
		Host.run(600);
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_gameover).getVisibility());
		assertFalse(game._isGameNow);
		tapCard(0, 0);
		assertFalse("cards take no taps", isSelected(0, 0));
	}

	@Test
	public void clearingEveryCardStopsTheTimerAndRanksTheTime() {
		chooseMode(R.id.imagebtn_mode1, 3);
		deal(BY_NUMBER);
		// Each pair cleared packs the next two cards of the same number into (0,0) and (0,1), so
		// 26 rounds clear the board.
		for (int pair = 0; pair < 26; pair++) {
			tapCard(0, 0);
			tapCard(0, 1);
			Host.run(600);
		}
		assertEquals(0, place.getActiveCardCnt());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_clear).getVisibility());
		String cleared = time();
		Host.runReal(300);
		assertEquals("the timer stopped", cleared, time());
		// Once stopped, the timer shows milliseconds, for example "00:12.345".
		assertTrue(cleared, cleared.matches("00:\\d\\d\\.\\d{3}"));

		tapDialog(AlertDialog.BUTTON_POSITIVE);
		Intent show = shadowOf(main).getNextStartedActivity();
		// The key joins the 3-column grid with the shuffle pile in use.
		assertEquals("mode_3_S", show.getStringExtra("ModeKey"));
		String ranking = textOf(Robolectric.buildActivity(RankingActivity.class, show).setup().get().getWindow().getDecorView());
		// The first row shows the time cut to "mm:ss.", for example "00:12.".
		assertTrue(ranking, ranking.contains(main.getString(R.string.mode_3_S)) && ranking.contains("1.  " + cleared.substring(0, 6)));

		controller.pause().stop().destroy();
		launch();
		tap(R.id.imagebutton_ranking);
		ranking = textOf(Robolectric.buildActivity(RankingActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get().getWindow().getDecorView());
		// After a relaunch the ranking button opens the same list, so the time was stored.
		assertTrue("kept across a relaunch: " + ranking, ranking.contains("1.  " + cleared.substring(0, 6)));
	}

	@Test
	public void newGameAndModeSelectAskFirstDuringAGame() {
		chooseMode(R.id.imagebtn_mode1, 3);
		deal(ONE_PAIR);
		tapCard(3, 0);
		tap(R.id.imagebutton_newgame);
		tapDialog(AlertDialog.BUTTON_NEGATIVE);
		// Index 1 still holds 13, so the ONE_PAIR deal was not replaced.
		assertEquals("Cancel keeps the game", 13, (int) cards().get(1));
		assertTrue(game._isGameNow);

		tap(R.id.imagebutton_newgame);
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil("a new deal", this::isDealt);
		assertFalse(game._isGameNow);
		// Confirming deals anew, stops the game and resets the timer.
		assertEquals("00:00.0", time());

		tapCard(3, 0);
		tap(R.id.imagebutton_modeselect);
		// During a game, the popup waits until the dialog is confirmed, and then the board is
		// hidden.
		assertFalse(popup().isShowing());
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(popup().isShowing());
		assertFalse(place.getObject(0, 0)._imageCard.isShown());
	}

	@Test
	public void menuButtonAndBackKeyAskBeforeReturning() {
		tap(R.id.imagebutton_help);
		tap(R.id.imagebutton_menu);
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		// The test expects the help tap to use up the screen's single tap, so the dialog's OK does
		// not finish the activity until pause and resume.
		assertFalse("help took the screen's one tap", main.isFinishing());
		controller.pause().resume();

		tap(R.id.imagebutton_menu);
		tapDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		// The back key is consumed and opens the same dialog instead of finishing the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void rankingAndHelpOpenTheirScreens() {
		tap(R.id.imagebutton_ranking);
		Intent ranking = shadowOf(main).getNextStartedActivity();
		assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
		// From the menu button, the ranking opens with no mode key.
		assertNull(ranking.getStringExtra("ModeKey"));
		// Pause and resume restore the tap, so help can open its screen.
		controller.pause().resume();
		tap(R.id.imagebutton_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
