/*
 * Returns the fragment3 layout as its view, inflated without attaching to or taking params from
 * the container, and logs the call for debugging.
 */
package jp.co.ralberix.android.CoupleSolitairenarunaru;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Flagment3 extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("TestLog", "Flagment3 onCreateView");
		return inflater.inflate(R.layout.fragment3, null);

	}
}
