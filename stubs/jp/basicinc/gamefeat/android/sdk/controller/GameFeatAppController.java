package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the GameFeat ad SDK (not served anywhere); ad services are not rebuilt. show says
 * that the ad wall isn't available.
 */
public class GameFeatAppController {
	public void activateGF(Context context, boolean a, boolean b, boolean c) {
	}

	public void show(Context context) {
		Toast.makeText(context, "GameFeat isn't available here.", Toast.LENGTH_SHORT).show();
	}
}
