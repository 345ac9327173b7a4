/*
 * Shows a content page whose view is built by the application object and leaves it through a close
 * button. Closing asks the routing helper which screen follows dynamic content, starts that
 * activity, and finishes this one so that back does not return here.
 */
package com.welravel.cloudwifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.util.RoutingHelper;
import com.welravel.cloudwifi.util.SharedPrefUtils;

public class DynamicContentActivity extends Activity{
	private static final String TAG = "DynamicContentActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View inflatedView = getSkyCloudApplication().getDynamicContentLayout();
		setContentView(inflatedView);
		View closeButton = inflatedView.findViewById(R.id.dynamic_page_close_button); 
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				launchNextScreen();
			}
		});
		// Stores a viewed count of 1 every time the activity is created, before the user has
		// closed it.
		SharedPrefUtils.saveViewedDynamicContentCount(this,1);
	}

	private SkyCloudApplication getSkyCloudApplication(){
		return (SkyCloudApplication)getApplication();
	}
	
	private void launchNextScreen() {
		Intent intent = new Intent(this, RoutingHelper.DYNAMIC_CONTENT.getNextScreen(getSkyCloudApplication()).getActivityClass());
		startActivity(intent);
		finish();
	}
}
