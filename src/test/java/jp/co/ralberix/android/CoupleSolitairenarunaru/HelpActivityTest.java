/*
 * Opens the help screen and checks that it has seven pages, seven page-control dots and a "1/7"
 * label. It then moves to the last page and checks the "7/7" label, that only that page's dot is
 * fully opaque, and that the back button finishes the activity.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	@Test
	public void sevenPagesEachShowsItsNumberAndDotAndBackCloses() {
		Host.prepare();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Lets the work posted during setup run before any view is read.
		Host.run(100);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) help.findViewById(R.id.layout_pagecontrol);
		TextView page = (TextView) help.findViewById(R.id.text_page);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(7, dots.getChildCount());
		assertEquals("1/7", page.getText().toString());

		pager.setCurrentItem(6, true);
		Host.run(1000);
		assertEquals("7/7", page.getText().toString());
		for (int i = 0; i < 7; i++) {
			// The current page's dot has alpha 255 and every other dot has 127.
			assertEquals(i == 6 ? 255 : 127, Color.alpha(((TextView) dots.getChildAt(i)).getCurrentTextColor()));
		}

		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
	}
}
