package jp.co.ralberix.android.Library.Bgm;

/**
 * Stand-in for the maker's library: the app's first screen, a SoundableActivity.
 */
public class SoundableMainActivity extends SoundableActivity {
}
