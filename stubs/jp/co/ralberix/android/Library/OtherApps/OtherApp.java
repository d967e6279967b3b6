package jp.co.ralberix.android.Library.OtherApps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maker's "other apps" screen, which lists its apps from its server (not
 * rebuilt). It says what it stands for and closes with back.
 */
public class OtherApp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Other apps: the maker's list isn't available here.");
		setContentView(text);
	}
}
