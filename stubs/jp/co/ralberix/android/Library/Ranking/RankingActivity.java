package jp.co.ralberix.android.Library.Ranking;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the maker's ranking screen: shows the local rankings of the Ranking in "Data",
 * the one of "ModeKey" when given, else every key's in turn. With "Register" the maker's screen
 * would send the record to its online ranking, which is not rebuilt: this one says so.
 */
public class RankingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ranking ranking = (Ranking) getIntent().getSerializableExtra("Data");
		String modeKey = getIntent().getStringExtra("ModeKey");

		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(24, 24, 24, 24);
		if (getIntent().getBooleanExtra("Register", false)) {
			addText(list, "Online registration isn't available: the ranking is kept on this device only.", false);
		}
		String[] keys = modeKey != null ? new String[] { modeKey } : ranking.getKeyIds();
		for (String key : keys) {
			addText(list, ranking.getLabel(key), true);
			ArrayList<String> records = ranking.getLocalRanking(this, key);
			for (int i = 0; i < records.size(); i++) {
				addText(list, (i + 1) + ".  " + records.get(i), false);
			}
			if (records.isEmpty()) {
				addText(list, "-", false);
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.rgb(0x10, 0x20, 0x27));
		scroll.addView(list);
		setContentView(scroll);
	}

	private void addText(LinearLayout list, String text, boolean isHeading) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(isHeading ? Color.YELLOW : Color.WHITE);
		view.setTextSize(isHeading ? 20 : 16);
		if (isHeading) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
			view.setPadding(0, 16, 0, 4);
		}
		list.addView(view);
	}
}
