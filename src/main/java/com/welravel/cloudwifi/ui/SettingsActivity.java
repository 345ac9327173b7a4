/*
 * Runs a settings screen whose four pages sit in one ViewFlipper: an info page, a how-to guide,
 * terms and conditions, and a licence page. Button handlers and the back key all switch pages
 * through loadPage. Switching to the info page shows the sign-in state and looks up the registered
 * device on a background task; the terms and licence pages load bundled HTML files. A manual
 * hotspot update starts the download service and registers a broadcast receiver. The
 * hotspotCompleteStatus flag blocks a second start and tells onDestroy whether that receiver still
 * needs unregistering.
 */
package com.welravel.cloudwifi.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.ApplicationConstants;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.devices.Device;
import com.welravel.cloudwifi.devices.DeviceEnum;
import com.welravel.cloudwifi.devices.ErrorContainer;
import com.welravel.cloudwifi.hotspots.HotspotDatabaseHelper;
import com.welravel.cloudwifi.hotspots.HotspotDownloadService;
import com.welravel.cloudwifi.network.AuthorizationManager;
import com.welravel.cloudwifi.network.CloudApiRestClient;
import com.welravel.cloudwifi.omniture.OmnitureAnalytics;
import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.SharedPrefUtils;
import com.welravel.cloudwifi.util.UIUtils;

import java.util.Date;

public class SettingsActivity extends Activity {
	private static final String TAG = "SettingsActivity";

	/**
	 * These values go straight to setDisplayedChild as child indexes, so their order must match
	 * the order of the flipper's children in the layout.
	 */
	private static final int VIEW_INFO = 0;
	private static final int VIEW_HOW_TO_GUIDE = 1;
	private static final int VIEW_TERMS_AND_CONDITIONS = 2;
	private static final int VIEW_EULA = 3;

	private ViewFlipper viewFlipper;
	private ImageView deviceIconImageView;
	private TextView statusTextView;
	private TextView skyIdTextView;
	private Button signInSignOutButton;
	private TextView hotspotUpdateTimeTextView;
	
	/**
	 * True while no manual update is running; onHotspotUpdate sets it false as it registers the
	 * receiver, and the receiver sets it true as it unregisters, keeping the two calls paired.
	 */
	private boolean hotspotCompleteStatus = true;
	private WebView tremsNConditionWebView;
	private WebView eulaWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_main);

		initializeUI();

		// Opening on the info page also starts the sign-in refresh and the device lookup.
		loadPage(VIEW_INFO);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIUtils.setMenuItems(this);
		// Read again on every resume, so an update that finished while the screen was hidden still
		// shows its time.
		setLatestHotspotsUpdateTime(this);
	}

	@Override
	protected void onDestroy() {
		// While a manual update runs its receiver is registered; it goes with the screen.
		if (!hotspotCompleteStatus) {
			unregisterReceiver(manualUpdateBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	private void setLatestHotspotsUpdateTime(Context context){
		// The time is shown only when preferences report that an update both ran and succeeded;
		// otherwise the view is left as the layout set it.
		if (SharedPrefUtils.isHotspotsUpdated(context) && SharedPrefUtils.isHotspotsUpdateSuccessful(this)) {
			hotspotUpdateTimeTextView.setVisibility(View.VISIBLE);
			Long lastUpdateTime = getDbHelper().getLastUpdateTime();
			// The shared helper is released right after the read, pairing with the getInstance
			// call inside getDbHelper.
			HotspotDatabaseHelper.release();
			hotspotUpdateTimeTextView.setText(getResources().getString(
					R.string.settings_update_hotspot_success_message,
					UIUtils.getSimpleDate(new Date(lastUpdateTime))));
			setScrollerMargin();
		} 
	}
	
	/**
	 * Always returns true; no caller in this class uses the result.
	 */
	private boolean loadPage(int pageId) {

		// change view
		viewFlipper.setDisplayedChild(pageId);

		// Only the info page reloads data; the how-to guide (index 1) has no branch, so its
		// content comes from the layout alone.
		if (pageId == VIEW_INFO) {
			refreshState();

			getOmnitureAnalytics().trackSettingsPage();

		} else if (pageId == VIEW_TERMS_AND_CONDITIONS) {
			tremsNConditionWebView.loadUrl("file:///android_asset/web/terms.html");
		} else if (pageId == VIEW_EULA) {
			eulaWebView
					.loadUrl("file:///android_asset/web/eula.html");
		}
		return true;
	}

	private void refreshState() {
		String skyId = getAuthorizationManager().getSkyId();
		// The button label set here also serves as state, because onSignOutClick compares it with
		// the sign-in string to choose its action.
		if (skyId != null) {
			skyIdTextView.setText(getAuthorizationManager().getSkyId());
			signInSignOutButton.setText(getResources().getString(R.string.settings_signout));
		} else {
			skyIdTextView.setText(getResources().getString(R.string.settings_signedout));
			signInSignOutButton.setText(getResources().getString(R.string.settings_signin));
		}

		// Each call starts a new task, so repeated visits to the info page can run several device
		// lookups.
		new AsyncTask<Void, Void, ErrorContainer>() {

			private ProgressBar bar;

			@Override
			protected void onPreExecute() {
				bar = (ProgressBar) findViewById(R.id.settings_progress_bar);
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			protected ErrorContainer doInBackground(Void... args) {
				return getCloudApiRestClient().getDevice();
			}

			@Override
			protected void onPostExecute(ErrorContainer container) {

				// Three outcomes: a non-empty Device with no errors shown means registered, with
				// the device type's icon; an empty Device means not registered; any other result,
				// including a non-empty Device after showErrors reports errors, means unknown.
				if (!UIUtils.showErrors(container, SettingsActivity.this) && container instanceof Device && !((Device) container).isEmpty()) {

					Device device = (Device) container;
					DeviceEnum deviceType = DeviceEnum.getDeviceEnumForName(device.getDeviceType());
					statusTextView.setTextColor(getResources().getColor(R.color.text_green));
					statusTextView.setText(getString(R.string.settings_registered));
					deviceIconImageView.setImageDrawable(getResources().getDrawable(
							deviceType.getLeftIcon()));
				} else if (container instanceof Device && ((Device) container).isEmpty()) {
					statusTextView.setTextColor(Color.RED);
					statusTextView.setText(getString(R.string.settings_not_registered));
				} else {
					statusTextView.setTextColor(Color.RED);
					statusTextView.setText(getString(R.string.settings_status_unknown));
				}

				// The spinner is hidden only after the status text is set, so it stays visible for
				// the whole lookup.
				viewFlipper.invalidate();
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}

			}
		}.execute();

	}

	public void onSignOutClick(View view) {
		// The choice rests on the visible label rather than on a new query, so it depends on
		// refreshState having set that label.
		if (getResources().getString(R.string.settings_signin).equals(
				signInSignOutButton.getText().toString())) {
			goToSignInActivity();
		} else {
			getAuthorizationManager().signout();
			// Reloading the info page rewrites the id text and button label to the signed-out
			// state and queries the device again.
			loadPage(VIEW_INFO);
			// reset the viewed dynamic content count on sign out
			SharedPrefUtils.saveViewedDynamicContentCount(this, 0);
		}
	}
	
	private void goToSignInActivity() {
		Intent intent = new Intent();
		intent.setClass(this, DevicesActivity.class);
		startActivity(intent);
		// Finishing here takes settings off the back stack, so leaving the devices screen does not
		// return to it.
		finish();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onBackPressed() {
		// On a sub-page, back returns to the info page; only on the info page does it leave the
		// activity.
		int displayedChild = viewFlipper.getDisplayedChild();
		if (displayedChild == VIEW_HOW_TO_GUIDE || displayedChild == VIEW_TERMS_AND_CONDITIONS
				|| displayedChild == VIEW_EULA)
			loadPage(VIEW_INFO);
		else
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return UIUtils.onOptionsItemSelected(this, item);
	}

	public void onAboutClick(View view) {
		// send omniture analytics event
		UIUtils.getOmnitureAnalytics(SettingsActivity.this).trackHowToGuidePage();
		loadPage(VIEW_HOW_TO_GUIDE);
	}

	public void onTermsAndConditionsClick(View view) {
		L.d(TAG, "onTermsAndConditionsClick");
		// send omniture analytics event
		UIUtils.getOmnitureAnalytics(SettingsActivity.this).trackTermsAndCondtions();
		loadPage(VIEW_TERMS_AND_CONDITIONS);

	}

	public void onMoreFromSkyClick(View view) {
		L.d(TAG, "onMoreFromSkyClick");
		// send omniture analytics event
		UIUtils.getOmnitureAnalytics(SettingsActivity.this).trackMoreFromSky();
		Intent intentMoreFromSky = new Intent(SettingsActivity.this,
				SkyCrossPromotionActivity.class);
		startActivity(intentMoreFromSky);
	}

	public void onEulaClick(View view) {
		L.d(TAG, "onEulaClick");
		//send omniture analytics event
		UIUtils.getOmnitureAnalytics(SettingsActivity.this).trackEula();
		loadPage(VIEW_EULA);

	}

	private BroadcastReceiver manualUpdateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any status broadcast ends the run, whatever its status extra, so updates are allowed
			// again.
			hotspotCompleteStatus = true;
			setLatestHotspotsUpdateTime(SettingsActivity.this);
			// Unregistering here, together with the flag set to true above, keeps onDestroy from
			// unregistering the same receiver a second time.
			unregisterReceiver(manualUpdateBroadcastReceiver);
		}
	};

	public void onHotspotUpdate(View view) {
		// Without map support only a popup is shown; the flag stays true and no receiver is
		// registered.
		if(!ApplicationConstants.MAP_SUPPORTED_BY_DEVICE) {
			UIUtils.showMessagePopup(this, getResources().getString(R.string.error_map_api_title),
					getResources().getString(R.string.error_map_api_body));
		} else {
			// Taps while an update is running are ignored, so the receiver is never registered
			// twice.
			if(hotspotCompleteStatus) {
				hotspotCompleteStatus = false;
				UIUtils.getOmnitureAnalytics(this).trackManualHotspotUpdate();
				startService(new Intent(this, HotspotDownloadService.class));
				registerReceiver(manualUpdateBroadcastReceiver,
						new IntentFilter(HotspotDownloadService.BROADCAST_ACTION));
			}
		}
	}
	
	private void initializeUI() {
		viewFlipper = (ViewFlipper) findViewById(R.id.settings_view_flipper);
		deviceIconImageView = (ImageView) findViewById(R.id.settings_icon);
		statusTextView = (TextView) findViewById(R.id.settings_status);
		hotspotUpdateTimeTextView = (TextView) findViewById(R.id.settings_hotspot_update_time);
		skyIdTextView = (TextView) findViewById(R.id.settings_skyid);
		signInSignOutButton = (Button) findViewById(R.id.settings_sign_out_button);
		// The layout is shared with the newer settings screen, whose click handler names differ.
		signInSignOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onSignOutClick(v); }
		});
		// The shared layout's privacy button has no use on this screen.
		findViewById(R.id.settings_privacy_button).setVisibility(View.GONE);
		tremsNConditionWebView = (WebView) viewFlipper.findViewById(R.id.settings_terms_n_condition_webview);
		eulaWebView = (WebView) viewFlipper.findViewById(R.id.settings_eula_webview);
		
		tremsNConditionWebView.getSettings().setJavaScriptEnabled(true);
		eulaWebView.getSettings().setJavaScriptEnabled(true);
		setAppVersionInfo();
	}

	private void setAppVersionInfo() {

		// An empty default means a failed lookup still shows a bare "v".
		String version = "";

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(TAG, "Failed to find version", e);
		} catch (NullPointerException e) {
			L.e(TAG, "Null package info from package manager", e);
		}

		TextView appVersion = (TextView) findViewById(R.id.settings_app_version);
		// For example, a versionName of "2.1" is shown as "v2.1".
		appVersion.setText(String.format("v%s", version));
	}

	private AuthorizationManager getAuthorizationManager() {
		return ((SkyCloudApplication) getApplication()).getAuthorizationManager();
	}

	private OmnitureAnalytics getOmnitureAnalytics() {
		return ((SkyCloudApplication) getApplication()).getOmnitureAnalytics();
	}

	private CloudApiRestClient getCloudApiRestClient() {
		return ((SkyCloudApplication) getApplication()).getCloudApiRestClient();
	}

	/**
	 * Each caller must follow this with HotspotDatabaseHelper.release(), as
	 * setLatestHotspotsUpdateTime does.
	 */
	protected HotspotDatabaseHelper getDbHelper() {
		return HotspotDatabaseHelper.getInstance(this);
	}
	
	private void setScrollerMargin() {
		ScrollView hotspotInfoScrollView = (ScrollView) findViewById(R.id.settings_info_scroll_view);
		// The margin is set only when the current layout contains this scroll view.
		if (hotspotInfoScrollView != null) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hotspotInfoScrollView.getLayoutParams();
			/**
			 * setting margin of the content layout
			 */
			lp.setMargins(0, 0, 0, 30);
			hotspotInfoScrollView.setLayoutParams(lp);
		}
	}
}
