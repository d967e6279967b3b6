/*
 * Checks the game's rules without the popup. A fresh ManagerPlace on a set-up MainActivity gets a
 * grid from createDisp and a fixed deal. Pairs are tried through setSelectCard and
 * cardDeleteCheck, and the board's pairs through CheckGameOver. Packing, clearing, reshuffling,
 * the timer's display and total, and the ranking's time format are checked as well.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.util.Pair;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the game's jobs rest on: pairs, a board's pairs, packing, reshuffling, clearing, time. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private MainActivity main;
	private ManagerPlace place;

	@Before
	public void open() {
		Host.prepare();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A separate ManagerPlace, so each deal here goes straight onto its own grid.
		place = new ManagerPlace(main);
	}

	/** Deals values (mark * 13 + number - 1) in order onto a grid of mode columns. */
	private void deal(int mode, int[] values) {
		place.createDisp(mode);
		place.setCardData(values.clone(), mode);
	}

	private static int[] inOrder() {
		int[] values = new int[52];
		Arrays.setAll(values, i -> i);
		return values;
	}

	/**
	 * The 1s of spade and club at indexes at and other, the other cards in runs of 2 to 13 with
	 * the two other 1s far apart, so that no other neighbours share a number.
	 */
	private static int[] pairAt(int at, int other) {
		int[] values = new int[52];
		Arrays.fill(values, -1);
		values[at] = 0;
		values[other] = 13;
		// Every value except 0 and 13, 50 in all, in order, with 26 moved up into the place of 13.
		// The 1s of the other two marks are thus 26 and 39, far apart.
		int[] rest = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 26, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
				27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 };
		for (int i = 0, next = 0; i < 52; i++) {
			if (values[i] == -1) {
				// Fills the places still marked -1 from left to right. For example, pairAt(0, 1)
				// gives 0, 13, 1, 2 and so on.
				values[i] = rest[next++];
			}
		}
		return values;
	}

	/** Whether the 1 of club at (otherRow, otherColumn) pairs with the 1 of spade at (row, column). */
	private boolean pairs(int mode, int row, int column, int otherRow, int otherColumn) {
		// Places are indexed row by row, so (row, column) is index row * mode + column.
		deal(mode, pairAt(row * mode + column, otherRow * mode + otherColumn));
		place.setSelectCard(place.getObject(row, column)._imageCard);
		return place.cardDeleteCheck(place.getObject(otherRow, otherColumn)._imageCard, mode);
	}

	@Test
	public void eachOfTheEightNeighboursOfTheSameNumberPairs() {
		for (int di = -1; di <= 1; di++) {
			for (int dj = -1; dj <= 1; dj++) {
				if (di != 0 || dj != 0) {
					assertTrue(di + "," + dj, pairs(4, 5, 1, 5 + di, 1 + dj));
					// A pair that matches takes both cards off the board.
					assertFalse("both gone", place.getObject(5, 1)._isActive || place.getObject(5 + di, 1 + dj)._isActive);
				}
			}
		}
	}

	@Test
	public void cardsTwoApartOrOfAnotherNumberOrMarkDoNotPair() {
		assertFalse("two rows apart", pairs(4, 5, 1, 7, 1));
		assertFalse("two columns apart", pairs(4, 5, 1, 5, 3));
		// (5,3) and (6,0) are indexes 23 and 24, next to each other in the deal but not on the
		// grid.
		assertFalse("the row's end and the next row's start", pairs(4, 5, 3, 6, 0));

		deal(4, inOrder());
		place.setSelectCard(place.getObject(0, 0)._imageCard);
		// Values 0 and 1 are a 1 and a 2.
		assertFalse("another number", place.cardDeleteCheck(place.getObject(0, 1)._imageCard, 4));
		// A card's own select image never pairs with the card itself, and neither failed check
		// removes a card.
		assertFalse("the same card", place.cardDeleteCheck(place.getObject(0, 0)._imageSelect, 4));
		assertEquals(52, place.getActiveCardCnt());
	}

	@Test
	public void aBoardHasAPairOnlyWhereTwoNeighboursShareANumber() {
		for (int mode = 3; mode <= 6; mode++) {
			deal(mode, inOrder());
			// In order, index i holds value i, and its neighbours are at most mode + 1 away, which
			// is 7 or less, while a shared number needs a difference of 13.
			assertFalse("mode " + mode, place.CheckGameOver(mode));
		}
		// Each entry is a row and column and then another: right, down at the right edge, down
		// further down, diagonally into the last row, up from it, and diagonally. Row 17 holds
		// only card 51.
		int[][] edges = { { 0, 0, 0, 1 }, { 0, 2, 1, 2 }, { 5, 2, 6, 2 }, { 16, 1, 17, 0 }, { 17, 0, 16, 0 }, { 8, 0, 9, 1 } };
		for (int[] edge : edges) {
			deal(3, pairAt(edge[0] * 3 + edge[1], edge[2] * 3 + edge[3]));
			assertTrue(Arrays.toString(edge), place.CheckGameOver(3));
		}
		// (16,2) and (17,0) are indexes 50 and 51.
		deal(3, pairAt(16 * 3 + 2, 17 * 3));
		assertFalse("the row's end and the next row's start", place.CheckGameOver(3));
	}

	@Test
	public void cardsPackForwardInOrderAndTheBoardIsClearWhenNoneIsLeft() {
		int[] values = MainActivityTest.BY_NUMBER;
		deal(5, values);
		place.setSelectCard(place.getObject(0, 2)._imageCard);
		// On 5 columns, (0,2) and (0,3) hold 26 and 39, both 1s.
		assertTrue(place.cardDeleteCheck(place.getObject(0, 3)._imageCard, 5));
		place.cardPack(5);
		ArrayList<Integer> packed = new ArrayList<Integer>();
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 5; j++) {
				BaseCard card = place.getObject(i, j);
				if (card._isActive) {
					// The k-th active card sits at index k, so no gap is left.
					assertEquals("no gap", packed.size(), i * 5 + j);
					packed.add((card._intMark) * 13 + card._intNumber - 1);
				}
			}
		}
		ArrayList<Integer> expected = new ArrayList<Integer>();
		for (int i = 0; i < 52; i++) {
			if (i != 2 && i != 3) {
				expected.add(values[i]);
			}
		}
		assertEquals(expected, packed);
		assertFalse(place.CheckClear(5));

		for (int i = 0; i < 25; i++) {
			// Removes indexes 2i and 2i + 1 without a pair check, covering indexes 0 to 49; for
			// example, i = 3 removes (1,1) and (1,2).
			place.cardDelete(place.getObject(i * 2 / 5, i * 2 % 5), place.getObject((i * 2 + 1) / 5, (i * 2 + 1) % 5));
		}
		assertTrue(place.CheckClear(5));
	}

	@Test
	public void aReshuffleKeepsTheSameCards() {
		deal(6, inOrder());
		place.shuffleTouch(6);
		int[] cards = new int[52];
		for (int i = 0; i < 52; i++) {
			int[] markAndNumber = place.getcardMarkAndNum(i / 6, i % 6);
			cards[i] = markAndNumber[0] * 13 + markAndNumber[1] - 1;
		}
		// The reshuffled deal differs from the in-order one but has the same 52 values.
		assertFalse(Arrays.equals(inOrder(), cards));
		Arrays.sort(cards);
		assertTrue(Arrays.equals(inOrder(), cards));
		assertEquals(52, place.getActiveCardCnt());
	}

	@Test
	public void timerShowsTenthsAndGivesTheTimeLessItsPauses() throws Exception {
		GameTimer timer = new GameTimer(main);
		TextView seconds = (TextView) main.findViewById(R.id.textview_timer);
		TextView tenths = (TextView) main.findViewById(R.id.textview_timer_min);
		timer.reset();
		assertEquals("00:00", seconds.getText().toString());
		assertEquals("0", tenths.getText().toString());

		timer.start();
		Host.runReal(400);
		timer.pause();
		Host.runReal(1200);
		timer.resume();
		Host.runReal(400);
		timer.stop();
		float last = timer.getLastTime();
		// The 1200 ms pause is left out, so about 800 ms are counted; the range allows for slow
		// real time.
		assertTrue("about 800 ms: " + last, last >= 700 && last < 1500);
		// Once stopped, the display shows milliseconds after the point.
		assertTrue(seconds.getText() + "." + tenths.getText(), (seconds.getText() + "." + tenths.getText()).matches("00:0[01]\\.\\d{3}"));
		assertFalse(timer.getCurrentTimerProcessing());

		timer.reset();
		java.lang.reflect.Field banked = GameTimer.class.getDeclaredField("_fltLossTimer");
		banked.setAccessible(true);
		// 83.45 in the field shows as 01:23 with a tenths digit of 4.
		banked.setFloat(timer, 83.45f);
		timer.resume();
		timer.update();
		assertEquals("01:23", seconds.getText().toString());
		assertEquals("4", tenths.getText().toString());
	}

	@Test
	public void rankingTimesShowAsMinutesSecondsAndMilliseconds() {
		RankingDispValue2 disp = new RankingDispValue2();
		ArrayList<Pair<String, Long>> values = new ArrayList<Pair<String, Long>>();
		values.add(new Pair<String, Long>("lastTime", 125000L));
		// 125000 ms is 2 minutes and 5 seconds.
		assertEquals("02:05.000", disp.onDisp(values));
		values.set(0, new Pair<String, Long>("lastTime", 83456L));
		assertEquals("01:23.456", disp.onDisp(values));
		values.set(0, new Pair<String, Long>("lastTime", 100100L));
		// 100100 ms must show its final 100 ms exactly.
		assertEquals("no millisecond lost to float", "01:40.100", disp.onDisp(values));
	}
}
