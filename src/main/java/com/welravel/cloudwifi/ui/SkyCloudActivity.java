/*
 * Shows a splash screen while startup work runs. onCreate starts the SSID update service. Each
 * onResume starts CheckHotspotsTask, which seeds an empty hotspot database from a bundled
 * resource, then starts HotspotUpdateTask and a repeating timeout check. When dynamic content is
 * enabled and the user is authorised, DynamicPageDownloadTask runs at the same time, fetches a
 * page URL and builds a WebView that is stored in the application. The dynamicContentDownloading
 * and dynamicContentDownloadSuccess flags decide how long the splash stays. closeSplash then opens
 * the screen chosen by RoutingHelper, unless the activity is paused.
 */
package com.welravel.cloudwifi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravel.cloudwifi.ApplicationConstants;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.dynamiccontent.DynamicContentApi;
import com.welravel.cloudwifi.dynamiccontent.DynamicContentResponse;
import com.welravel.cloudwifi.dynamiccontent.DynamicContentRestClient;
import com.welravel.cloudwifi.hotspots.HotspotDatabaseHelper;
import com.welravel.cloudwifi.hotspots.HotspotDownloadService;
import com.welravel.cloudwifi.hotspots.HotspotLoader;
import com.welravel.cloudwifi.omniture.OmnitureAnalytics;
import com.welravel.cloudwifi.ssid.SsidUpdateService;
import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.RoutingHelper;
import com.welravel.cloudwifi.util.SharedPrefUtils;
import com.welravel.cloudwifi.util.UIUtils;

import java.io.IOException;
import java.sql.SQLException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class SkyCloudActivity extends Activity {

	private static final String TAG = "SkyCloudActivity";

	/**
	 * Serves both as the shortest splash time and as the interval between timeout checks.
	 */
	private static final int MAX_SPLASH_TIME_MS = 500; // milliseconds
	/**
	 * The longest the splash waits while a dynamic page is loading.
	 */
	private static final int MAX_DYNAMIC_PAGE_LOAD_MS = 5000; // milliseconds
	private static final boolean HOTSPOT_UPDATE_ONLY_WHEN_WIFI = false;
	private boolean paused = false;
	private Handler splashTimeoutHandler = new Handler();
	/**
	 * Volatile because doInBackground sets it on a worker thread while the timer reads it on the
	 * UI thread.
	 */
	private volatile boolean dynamicContentDownloading = false;
	private boolean dynamicContentDownloadSuccess = false;
	/**
	 * The activity itself, which the background task passes to SharedPrefUtils.
	 */
	private Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show splash layout
		setContentView(R.layout.splash);

		// Start the SSID update service
		Intent ssidIntent = new Intent(this, SsidUpdateService.class);
		this.startService(ssidIntent);
		getSkyCloudApplication().setAppSession(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// determine if google map api present and working
		ApplicationConstants.MAP_SUPPORTED_BY_DEVICE = UIUtils.isGoogleMapApiSupported();

		// Check hotspot database status
		new CheckHotspotsTask().execute();
				
		// fetch the dynamic page when enabled and authorised
		if(ApplicationConstants.DYNAMIC_CONTENT_ENABLED && getSkyCloudApplication().getAuthorizationManager().isAuthorised() )
		{
				new DynamicPageDownloadTask().execute();
		}
		
		getOmnitureAnalytics().trackSplashPage();
		// flag to indicate an activity may be started
		paused = false;

		getSkyCloudApplication().setRegisterdDeviceInThisSession(false);
		getSkyCloudApplication().setGPSPromtStatus(false);
	}
	
	@Override
	protected void onPause() {
		L.d(TAG, "pausing");
		super.onPause();

		L.d(TAG, "stopping location manager");
		
		// set paused to indicate an activity should not be started
		paused = true;
	}
	
	private class CheckHotspotsTask extends AsyncTask<Void, Void, Void> {
		private long startTime;
		private View progressNotification;
		
		@Override
		protected void onPreExecute() {
			// The clock starts before the database work, so the splash time includes the load
			// time.
			startTime = System.currentTimeMillis();
			// Show hotspot loading progress spinner
			progressNotification = findViewById(R.id.hotspot_loading_progress);
			progressNotification.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {

			// Without map support the database is not touched and the task ends at once.
			if(ApplicationConstants.MAP_SUPPORTED_BY_DEVICE) {			
							
				try {
					// load hotspots from resource if the database is empty
					HotspotDatabaseHelper dbHelper = getDbHelper();
					int hotspotCount = dbHelper.getHotspotCount();
					// Only an empty database is seeded; the count then becomes the number the
					// loader reports, or 0 if loading failed.
					if (hotspotCount == 0) {
						hotspotCount = loadHotspotDatabaseFromResource();
					} 
	
					long loadTime = System.currentTimeMillis() - startTime;   
					L.d(TAG, "found %d hotspots after %dms", hotspotCount, loadTime);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// you must always call release when you are finished with getDbHelper
					releaseDbHelper();
				}
				
			} 

			return null;
		}
		
		// Method to load hotspot database from resource
		private int loadHotspotDatabaseFromResource()
		{
			int hotspots = 0;
			try {
				HotspotLoader loader = createHotspotLoader();
				hotspots = loader.loadHotspotsFromResource();
			} catch (SQLException e) {
				L.e(TAG, "Error loading hotspot database from resource,SQL:%s", e.getMessage());
			} catch (IOException e) {
				L.e(TAG, "Error loading hotspot database from resource,IO:%s", e.getMessage());
			}
			return hotspots;			
		}

		
		@Override
		protected void onPostExecute(Void result) {
			
			if (ApplicationConstants.MAP_SUPPORTED_BY_DEVICE) {
				new HotspotUpdateTask().execute();
			}

			Runnable checkTimeout = new Runnable() {
				public void run() {
					long currentTime = System.currentTimeMillis();
					// if dynamic page still downloading keep checking
					
					if ((!dynamicContentDownloading && ((currentTime - startTime) >= MAX_SPLASH_TIME_MS)) 
							|| (dynamicContentDownloading && ((currentTime - startTime) >= MAX_DYNAMIC_PAGE_LOAD_MS)) 
							|| ((dynamicContentDownloading) && dynamicContentDownloadSuccess)) {
						closeSplash();
					} else {
						splashTimeoutHandler.postDelayed(this, MAX_SPLASH_TIME_MS);
					}
				}
			};

			// The first check runs at once rather than after a delay.
			checkTimeout.run();

		}

	}

	private class HotspotUpdateTask extends AsyncTask<Void, Void, Boolean> {

		private static final String TAG = "HotspotUpdateTask";
		// 10 days in milliseconds
		private static final int TEN_DAYS = 864000000;

		@Override
		protected Boolean doInBackground(Void... args) {
			
			Boolean doUpdate = false;
			try{
				HotspotDatabaseHelper dbHelper = getDbHelper();
				// If database is populated
				if (dbHelper.getHotspotCount() > 0) {
					long lastUpdated = dbHelper.getLastUpdateTime();
					long now = System.currentTimeMillis();
					// If last hotspot update was more than 10 days ago
					if ((now - lastUpdated) >= TEN_DAYS) {
						doUpdate = true;
					}
				} else {
					doUpdate = true;
				}
			} finally {
				// you must always call release when you are finished with getDbHelper
				releaseDbHelper();
			}
			return doUpdate;
			
		}
		
		@Override
		protected void onPostExecute(Boolean updateDb) {
			if (updateDb) {
				L.d(TAG, "Initiating automatic hotspot update");
				startService(new Intent(SkyCloudActivity.this, HotspotDownloadService.class));
			}
		}
	}

	private class DynamicPageDownloadTask extends AsyncTask<Void, Void, Void> {
		DynamicContentRestClient dynamicContentRestClient = null;

		@Override
		protected void onPreExecute() {
			//initialize - mark that data yet to download/available
			getSkyCloudApplication().setNewDynamicContentAvailableToDisplay(false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The settings screen resets this stored counter to 0 on sign-out.
			int viewedCount = SharedPrefUtils.getViewedDynamicContentCount(context);

			// Only skipped runs increment the counter here; for example, with a frequency of 3 a
			// count of 1 is skipped and saved as 2, while a count of 0 is shown and left
			// unchanged.
			if (viewedCount % ApplicationConstants.DYNAMIC_CONTENT_FREQUENCY != 0) {
				// should not continue
				L.d(TAG, "Dynamic Page is NOT displayed this time, current count %d", viewedCount);
				SharedPrefUtils.saveViewedDynamicContentCount(context, viewedCount + 1);
			} else {
				L.d(TAG, "Dynamic Page is displayed this time, current count %d", viewedCount);
				// Set before the network call, so the timer switches to the 5000 ms limit from
				// this point.
				dynamicContentDownloading = true;
				dynamicContentRestClient = new DynamicContentRestClient(SkyCloudActivity.this);

				// Get the url of the dynamic page
				ResponseEntity<DynamicContentResponse> response = dynamicContentRestClient
						.getDynamicContentData(DynamicContentApi.LATEST_CONTENT.getUrl());
				// Null unless the status is 200 and the response has a body.
				final String dynamicContentUrl = getUrlFromResponse(response);
																				
				if (dynamicContentUrl != null) {

					L.d(TAG, "Got dynamic page url as %s", dynamicContentUrl);
					// The WebView must be built on the UI thread, so its creation is posted there.
					runOnUiThread(new Runnable() {
						public void run() {
							inflateDynamicContentPage(dynamicContentUrl);
						}
					});

				} else {
					L.e(TAG, "INVALID Dynamic page url received, null");
				}

			}

			return null;
		}

	}

	protected void releaseDbHelper() {
		HotspotDatabaseHelper.release();
	}

	private void closeSplash() {
		L.v(TAG, "splash finishing, paused = %s", paused);
		
		// Only start the next screen when not paused
		if (!paused) {
			// RoutingHelper chooses the next activity class from the application's state.
			Intent launch = new Intent(this, RoutingHelper.SPLASH.getNextScreen(
					getSkyCloudApplication()).getActivityClass());
			startActivity(launch);
			finish();
		} else {
			// When paused the splash still finishes; it just opens no next screen.
			finish();
		}
	}

	protected ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	protected HotspotDatabaseHelper getDbHelper() {
		return HotspotDatabaseHelper.getInstance(this);
	}

	protected HotspotLoader createHotspotLoader() {
		return new HotspotLoader(this);
	}

	protected WifiManager getWifiManager() {
		return (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	}

	private OmnitureAnalytics getOmnitureAnalytics() {
		return getSkyCloudApplication().getOmnitureAnalytics();
	}

	private SkyCloudApplication getSkyCloudApplication() {
		return (SkyCloudApplication) getApplication();
	}

	// Fetch the url for dynamic page from the response
	private String getUrlFromResponse(ResponseEntity<DynamicContentResponse> response) {
		String url = null;

		if (response.getStatusCode() == HttpStatus.OK) {

			DynamicContentResponse dynamicContentData = response.getBody();

			if (response.getBody() != null) {

				url = dynamicContentData.getLaunchNewsLatestContentUrl();
			}
		}
		return url;
	}

	// Inflate the dynamic page
	private void inflateDynamicContentPage(String dynamicContentUrl) {
		// Inflated with no parent, so the page is never added to the splash layout.
		View inflatedPage = LayoutInflater.from(
				getSkyCloudApplication().getApplicationContext()).inflate(
				R.layout.dynamic_content, null);
		WebView web_view = (WebView) inflatedPage.findViewById(R.id.sky_message_webview);
		web_view.setBackgroundColor(Color.TRANSPARENT);
		web_view.setBackgroundResource(R.drawable.splash_bg);

		// Allow java script for dynamic page to work
		web_view.getSettings().setJavaScriptEnabled(true);

		web_view.loadUrl(dynamicContentUrl);

		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				L.d(TAG, "Page successfully loaded");
				// With dynamicContentDownloading already true, this lets the timer close the
				// splash before 5000 ms.
				dynamicContentDownloadSuccess = true;
				// Mark the content available
				getSkyCloudApplication().setNewDynamicContentAvailableToDisplay(true);
			}
		});

		// store the content in the application for later display
		getSkyCloudApplication().setDynamicContentLayout(inflatedPage);
	}
}
