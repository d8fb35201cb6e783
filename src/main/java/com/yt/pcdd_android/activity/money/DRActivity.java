/*
 * Activity that calls finish() right after super.onCreate, so it shows no content and the user
 * lands straight back on the screen that launched it.
 */
package com.yt.pcdd_android.activity.money;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the DR offer wall's screen, which WallDetail opens (extra "type"). The DR SDK is not in
 * this build, so there is no wall to show: the screen closes at once and the user is back on WallDetail.
 */
public class DRActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
