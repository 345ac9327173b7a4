/*
 * Shows the welcome layout and offers two ways out. onCloseClick goes to whatever screen
 * RoutingHelper.WELCOME picks for the current application state, while onSignUpClick always goes
 * to DevicesActivity. Both call finish after starting the next screen, so back does not return
 * here. onResume records a welcome page view each time the screen comes to the front.
 */
package com.welravel.cloudwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.util.RoutingHelper;
import com.welravel.cloudwifi.util.UIUtils;

public class WelcomeScreenActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen);
	}

	public void onCloseClick(View v) {
		Intent intent = new Intent(WelcomeScreenActivity.this,
				RoutingHelper.WELCOME.getNextScreen((SkyCloudApplication) getApplication()).getActivityClass());
		startActivity(intent);
		finish();
	}

	public void onSignUpClick(View v) {
		Intent intent = new Intent(WelcomeScreenActivity.this, DevicesActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so returning to this screen counts again.
		UIUtils.getOmnitureAnalytics(this).trackWelcomePage();
	}

}
