/*
 * Runs as a hidden activity that, each time it resumes, either shows a dialog offering to open the
 * app store search at WELRAVEL_MARKET_URI or, if the user earlier ticked the dialog's checkbox,
 * opens that search straight away. The checkbox state is written to the default shared preferences
 * on every change and read back in onResume. The dialog's OK button opens the store, while its
 * Cancel button and a cancel of the dialog both finish the activity. Opening the store also
 * finishes it, so every path ends with the activity closed.
 */
package com.welravel.cloudwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welravel.cloudwifi.R;

// Cross Promo pop-up anchoring
public class SkyCrossPromotionActivity extends Activity {
	/**
	 * Id passed to showDialog in onResume and matched in onCreateDialog; any other id yields a
	 * null dialog.
	 */
	private static final int DIALOG_ALL_SKY_APP = 0; // application dialogue id
	
	/**
	 * Preference key for the checkbox; it reads as false until the box is first touched, so the
	 * dialog shows by default.
	 */
	private static final String IGNORE_MESSAGE_CHOICE = "Ignore_Message"; // Preference Id.

	private static final String WELRAVEL_MARKET_URI = "market://search?q=pub:WelraVel"; // market URI
	
	/**
	 * The activity itself, used as the dialog builder's context and as the target of finish.
	 */
	private final Activity CONTEXT = this;	// Application context
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		
		// Hides the activity's own window so only the dialog, or the store it launches, is seen.
		setVisible( false );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume, so a choice saved during one visit takes effect the next time
		// the activity comes to the front.
		if (!isIgnoreMessageSelected()){
		
				// Managed dialog: onCreateDialog builds it only the first time this id is shown,
				// and later calls reuse the same instance.
				showDialog(DIALOG_ALL_SKY_APP);
		
		} else{
			launchAndroidMarketWithSkyApps();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ALL_SKY_APP:
			
			View allSkyAppsDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_with_checkbox, null);
			// The view is wired before it is wrapped, so the checkbox listener is already set when
			// the dialog first appears.
			prepareUserMessageAndCheckBox(allSkyAppsDialogView);
			dialog = createUserMessageAlertDialog(allSkyAppsDialogView);
			
			break;
		default:
			break;
		}
		return dialog;
	}
	
	private void prepareUserMessageAndCheckBox(View allSkyAppsDialogView) {
		// Load text 
		TextView messageBox = (TextView)allSkyAppsDialogView.findViewById(R.id.custom_dialog_with_checkbox_msg);
		messageBox.setText(R.string.all_sky_apps_user_message);
		
		final CheckBox checkBox = (CheckBox)allSkyAppsDialogView.findViewById(R.id.custom_dialog_with_checkbox_checkbox);
		
		// Save check box status (checked  or unchecked)
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(CompoundButton view, boolean checkStatus) {
			// Each toggle is saved at once, not on OK. For example, ticking the box and then
			// pressing Cancel still skips the dialog on the next resume.
			saveIgnoreMessageChoicStatus(checkStatus);
		}
	  });	
	}
	
	private Dialog createUserMessageAlertDialog(View allSkyAppsDialogView) {
		return new AlertDialog.Builder(CONTEXT)
		.setTitle(R.string.settings_more_from_sky)
		.setView(allSkyAppsDialogView)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				launchAndroidMarketWithSkyApps();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finsihActivity();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Covers the back key, which cancels the dialog without pressing either button, so
				// the hidden activity does not stay open.
				finsihActivity();
			}
		})
		.create();
	}
	
	private void launchAndroidMarketWithSkyApps() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WELRAVEL_MARKET_URI));
		try {
			// Throws ActivityNotFoundException when nothing on the device handles market URIs.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app store on the device: there is nothing to open.
		}
		// Runs whether or not the store opened, so the activity never stays behind the store.
		finsihActivity();		
	}

	private void finsihActivity() {
		CONTEXT.finish();
	}
	
	/**
	 * Sets user decision to save the message check box status in preferences
	 *
	 * @param userSelection
	 *            true if checked, false if not
	 */
	public void saveIgnoreMessageChoicStatus(boolean userSelection) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes the value to storage before returning; its boolean result is ignored.
		prefs.edit().putBoolean(IGNORE_MESSAGE_CHOICE, userSelection).commit();
	}

	/**
	 * get user's check box selection status
	 * 
	 * @return true if selected, false if not.
	 */
	public boolean isIgnoreMessageSelected() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean(IGNORE_MESSAGE_CHOICE, false);
	}
		
	
}
