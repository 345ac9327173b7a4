/*
 * Settings screen showing the account, device registration status and app version, with sign
 * in/out, a hotspot refresh and legal pages. A ViewFlipper holds the settings panel as child 0 and
 * a WebView as child 1. User actions call into a SettingsPresenter, which answers through the
 * SettingsView methods here. The presenter is built in onCreate, and refresh runs on every resume.
 */
package com.welravel.cloudwifi.activities.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;

public class SettingsActivity extends BaseActivity implements SettingsView {
	private WebView webView;
    private TextView skyIdText;
    private TextView statusText;
	private Button signInOutButton;
    private TextView versionText;
	private ProgressDialog progressDialog;
    private ViewFlipper flipper;
	private SettingsPresenter presenter;

	/**
	 * Page 0 returns to the settings panel and refreshes it. Pages 1, 2 and 3 load a bundled asset
	 * page into the WebView before flipping to it. Any other number flips to the WebView without
	 * loading, so it shows whatever page was loaded last.
	 */
	private void showPage(int page) {
		if (page == 0) {
			flipper.setDisplayedChild(0);
			presenter.refresh();
		}
		else {
			switch (page) {
				case 1:
					webView.loadUrl("file:///android_asset/web/terms.html");
					break;

				case 2:
					webView.loadUrl("file:///android_asset/web/eula.html");
                    break;

				case 3:
					webView.loadUrl("file:///android_asset/web/privacy.html");
					break;

				default:
					break;
			}
			flipper.setDisplayedChild(1);
		}
    }

    @Override
    public final void showStatus(int status) {
        statusText.setText(status);
    }

	@Override
	public final void showSignedIn(String skyId) {
		signInOutButton.setText(R.string.settings_signout);
		this.skyIdText.setText(skyId);
	}

	@Override
	public final void showHotspotUpdateResult(int result) {
		Log.d(getClass().getSimpleName(),"result: "+result);
		if(this.progressDialog!=null){
			if(this.progressDialog.isShowing()){
				this.progressDialog.dismiss();
			}
		}
	}

	@Override
	public final void showSignedOut() {
		signInOutButton.setText(R.string.settings_signin);
		this.skyIdText.setText(getResources().getString(R.string.settings_signedout));
	}

	@Override
	public final void showSignInFailed() {
		Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void showNotEligible() {
		Toast.makeText(this, R.string.sign_in_not_eligible, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void showLoading() {
		// Stored so showHotspotUpdateResult can dismiss it when the sync ends or fails.
		progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_hotspots), true);
	}

	@Override
	public final void showGenericError() {
		Toast.makeText(this, R.string.api_generic_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		// Back from a web page returns to the settings panel without leaving the activity and
		// without a refresh.
		if (flipper.getDisplayedChild() == 1) {
			flipper.setDisplayedChild(0);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        flipper = (ViewFlipper) findViewById(R.id.settings_view_flipper);
        statusText = (TextView) findViewById(R.id.settings_status);
        skyIdText = (TextView) findViewById(R.id.settings_skyid);
        this.versionText = (TextView) this.findViewById(R.id.settings_version_text);
        this.versionText.setText(R.string.skywifi_version_number);
		this.signInOutButton = (Button) this.findViewById(R.id.settings_sign_out_button);
		findViewById(R.id.settings_how_to_button).setVisibility(View.GONE);
        this.webView = (WebView) flipper.findViewById(R.id.settings_webview);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The main-thread scheduler is where the presenter observes device and sync results, so
        // its callbacks that touch these views run on the UI thread.
        this.presenter = new SettingsPresenter(this, this, getAuthManager(), getAppCore().deviceRepository(), getWifiConnector(), getHotspotRepository(), rx.android.schedulers.AndroidSchedulers.mainThread());
    }

	@SuppressWarnings({"UnusedDeclaration"})
	public void onEulaClick(View view) {
        showPage(2);
	}

	@SuppressWarnings({"UnusedDeclaration"})
	public void onHotspotUpdate(View view) {
		presenter.updateHotspots();
	}

	@SuppressWarnings({"UnusedDeclaration"})
	public void onMoreFromSkyClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:WelraVel")));
    }

	@SuppressWarnings({"UnusedDeclaration"})
	public void onPrivacyClick(View view) {
        showPage(3);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the panel is filled
		// without a separate call.
		presenter.refresh();
	}

	@SuppressWarnings({"UnusedDeclaration"})
	public void onSignInOutClick(View view) {
        presenter.toggleSignIn();
    }

	@SuppressWarnings({"UnusedDeclaration"})
	public void onTermsAndConditionsClick(View view) {
        showPage(1);
	}
}
