/*
 * Lets a signed-in user list, register, rename and remove the devices on an account, switching
 * among the pages of one ViewFlipper whose child indexes are the VIEW_ constants. Most page
 * changes go through loadPage, which shows the sign-in page instead whenever the
 * AuthorizationManager reports no authorisation. The native sign-in form calls skyLogin in the
 * background, and processSignInResponse passes the returned ids to authorizeNative, after which
 * the list loads. Network calls run in AsyncTasks on the CloudApiRestClient held by the
 * application, and their onPostExecute methods update the shared fields myDevice, selectedDevice
 * and currentDeviceCount. onPause sets canceled, which refreshDevices reads to stop its work and
 * defer a reload to onResume.
 */
package com.welravel.cloudwifi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.devices.Device;
import com.welravel.cloudwifi.devices.DeviceEnum;
import com.welravel.cloudwifi.devices.Devices;
import com.welravel.cloudwifi.devices.ErrorContainer;
import com.welravel.cloudwifi.network.AuthorizationManager;
import com.welravel.cloudwifi.network.CloudApi;
import com.welravel.cloudwifi.network.CloudApiRestClient;
import com.welravel.cloudwifi.omniture.OmnitureAnalytics;
import com.welravel.cloudwifi.ui.custom.SkyHotspotEditText;
import com.welravel.cloudwifi.ui.custom.SkyTextView;
import com.welravel.cloudwifi.ui.signin.SignInWebViewActivity;
import com.welravel.cloudwifi.ui.signin.SkyLoginReply;
import com.welravel.cloudwifi.util.DeviceUtils;
import com.welravel.cloudwifi.util.FontManager;
import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.UIUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Also serves as the click listener for the sign-in button and the three underlined link texts;
 * onClick dispatches on the view id.
 */
public class DevicesActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DevicesActivity";

    /**
     * Child indexes inside the ViewFlipper, so the layout's children must stay in this order;
     * onCreate swaps the child at VIEW_LOGIN for the inflated native sign-in layout without
     * shifting the others.
     */
    private static final int VIEW_LOGIN = 0;
    private static final int VIEW_LIST = 1;
    private static final int VIEW_INFO = 2;
    private static final int VIEW_REGISTER = 3;
    private static final int NO_INTERNET_CONNECTION = 4;
    private static final int VIEW_TERMS_AND_CONDITION = 5;
    
    private static final boolean NATIVE_LOGIN_ENABLED = true;

    private ViewFlipper viewFlipper;

    private SkyHotspotEditText deviceRegisterNameText;
    private TextView deviceNameText;
    private RemovableEditText deviceNameEditText;
    private WebView tremsNConditionWebView;
    
    /**
     * Device shown on the info page; rename and remove act on it, and a successful rename replaces
     * it with the copy the server returned.
     */
    private Device selectedDevice;
    /**
     * Device the server reports for this handset, set by refreshDevices only when non-empty and
     * cleared after a removal, so null means not known yet or just removed.
     */
    private Device myDevice;

    private DevicesListAdapter devicesListAdapter;
    private ListView devicesListView;
    private LinearLayout userRegisterMessage;
    private SkyTextView messageToTheUser;

    /**
     * Keeps the non-customer dialog from being stacked when both WebView callbacks see the same
     * address; cleared when OK is pressed.
     */
    private boolean isNonSkyCustomerPopUpVisible = false;
    /**
     * Size of the last fetched list; six or more blocks opening the register page and changes the
     * register prompt.
     */
    private int currentDeviceCount = 0;

    private WebView webView;

    /**
     * True between onPause and onResume; while set, refreshDevices shows no dialog, skips the list
     * call and ignores its results.
     */
    private boolean canceled = false;
    /** Set when a pause cut a refresh short, so onResume runs it again. */
    private boolean refreshOnResume = false;
    private Button devicesRegisterButton;

    // native sign in
    private TextView mSignUp;
    private Button mSignIn;
    private Typeface mBold;
    private Typeface mMedium;
    private EditText mUserName;
    private EditText mPassword;
    private ProgressBar mProgressBar;

    /**
     * Ids of labels in the native sign-in layout that get the bold font, and below those that get
     * the medium font.
     */
    private int[] mBoldTxt = new int[] { R.id.header, R.id.alreadytxt, R.id.newtxt };
    private int[] mMedTxt = new int[] { R.id.signintxt, R.id.usernametv, R.id.passwordtv };
    /**
     * Filled from each sign-in reply; a non-null value is what processSignInResponse treats as a
     * successful sign-in.
     */
    private String encryptedPartyId;
    private String skyId;
    private String errorString;
    /**
     * Reset by each sign-in reply, so one without a subcode or error text keeps nothing from the
     * previous attempt.
     */
    private int errorSubCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices_main);

        viewFlipper = (ViewFlipper) findViewById(R.id.devices_view_flipper);
        userRegisterMessage = (LinearLayout) findViewById(R.id.devices_list_register);
        devicesRegisterButton = (Button) findViewById(R.id.devices_register_button);
        messageToTheUser = (SkyTextView) findViewById(R.id.devices_user_message);
        devicesListView = (ListView) findViewById(R.id.devices_list);
        devicesListAdapter = new DevicesListAdapter(this, R.layout.devices_list_item);
        devicesListView.setAdapter(devicesListAdapter);

        //load native login layout.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nativeSigninView = inflater.inflate(R.layout.signin_layout, null);
        // Replaces the placeholder at VIEW_LOGIN in place so the other indexes stay valid; this
        // must run before initializeNativeSignInPage, whose findViewById calls need the inflated
        // views attached.
        viewFlipper.removeViewAt(VIEW_LOGIN);
        viewFlipper.addView(nativeSigninView, VIEW_LOGIN);

        
        initializeNativeSignInPage();
        
        // Shows the list and starts a refresh when already authorised, otherwise the sign-in page,
        // as decided in loadPage.
        loadPage(VIEW_LIST);
        
        tremsNConditionWebView = (WebView) viewFlipper.findViewById(R.id.settings_terms_n_condition_webview);
        // Looked up after the flipper is populated; only the terms page loads into it.
        tremsNConditionWebView.getSettings().setJavaScriptEnabled(true);
        
        setUpRegisterEditTextListener();
    }
    
    /**
     * Any editor action on the register name field, whatever its actionId, hides the keyboard and
     * submits the registration as if the button had been pressed.
     */
    private void setUpRegisterEditTextListener(){
    	
    	deviceRegisterNameText = (SkyHotspotEditText) findViewById(R.id.device_register_name);
    	deviceRegisterNameText.setOnEditorActionListener(new TextView.OnEditorActionListener()
	       {
	           public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
	        	   hideKeyBoard(deviceRegisterNameText.getWindowToken(), 0);
	        	   onRegisterClick(null);
	        	   // Returning true consumes the action, so the keyboard's default handling does
	        	   // not also run.
	        	   return true;
	           }
	       });
    	
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIUtils.setMenuItems(this);
        // Cleared before the deferred refresh so that refresh is not skipped by its own canceled
        // checks.
        canceled = false;
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshDevices();
        }
    }

    @Override
    protected void onPause() {
        // Set before super so an AsyncTask finishing during the pause already sees it.
        canceled = true;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets up the embedded web sign-in: every navigation passes through shouldOverrideUrlLoading,
     * which first tries to authorise from the current cookies and only then decides what to load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebSignInPage() {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.devices_login_progress_bar);
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.devices_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient() {
            // True from shouldOverrideUrlLoading until the page finishes, so onPageStarted can
            // tell loads it issued from ones it did not.
            private boolean overridenUrlLoading = false;

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d(TAG, "shouldOverrideUrlLoading url = %s", url);
                overridenUrlLoading = true;
                // A successful authorize has already switched to the list, so nothing more is
                // loaded; otherwise the known addresses below get special handling.
                if (!authorize()) {
                    if ("https://id.hotspot-provider.example/signin/wifiloginnoncustomer".equalsIgnoreCase(url)) {
                        if (!isNonSkyCustomerPopUpVisible) {
                            isNonSkyCustomerPopUpVisible = true;
                            showNonSkyCustomerPopUpMessage();
                        }
                    } else if ("https://id.hotspot-provider.example/signin/skywifiCancel".equalsIgnoreCase(url)) {
                        // A cancel drops the session cookie and shows the sign-in page again.
                        CookieManager.getInstance().removeSessionCookie();
                        loadPage(VIEW_LOGIN);
                    } else if ("http://wifi.hotspot-provider.example/terms".equalsIgnoreCase(url)) {
                        loadPage(VIEW_TERMS_AND_CONDITION);    
                    } else {
                        // Every other address is loaded in this same WebView, never in an outside
                        // browser.
                        view.loadUrl(url);
                    }
                }
                // Always true, so the WebView never navigates on its own; each load comes from the
                // loadUrl call above.
                return true;
            }

            private void showNonSkyCustomerPopUpMessage() {
                isNonSkyCustomerPopUpVisible = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(DevicesActivity.this);
                builder.setMessage(getString(R.string.sign_up_non_sky_customer));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the OK button clears the flag, so a dialog closed another way
                        // leaves later popups suppressed.
                        if (whichButton == android.content.DialogInterface.BUTTON_POSITIVE) {
                            isNonSkyCustomerPopUpVisible = false;
                        }
                    }
                });

                builder.show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.v(TAG, "onPageStarted = %s, overridenUrlLoading = %s", url, overridenUrlLoading);
                progressBar.setVisibility(View.VISIBLE);
                // Only loads not issued from shouldOverrideUrlLoading, such as the first loadUrl,
                // get the authorisation check here.
                if (!overridenUrlLoading) {

                    overridenUrlLoading = false;
                    authorize();
                    if ("https://id.hotspot-provider.example/signin/wifiloginnoncustomer".equalsIgnoreCase(url)) {
                        // Steps back and returns before super, so the non-customer page is left at
                        // once and the popup shown instead.
                        view.goBack();
                        if (!isNonSkyCustomerPopUpVisible) {
                            isNonSkyCustomerPopUpVisible = true;
                            showNonSkyCustomerPopUpMessage();
                        }
                        return;
                    }
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // Reset on finish so the next load that bypasses shouldOverrideUrlLoading is
                // checked in onPageStarted.
                overridenUrlLoading = false;
            }
        });

    }

    /**
     * Passes the cookies the WebView holds for the sign-in success address to the
     * AuthorizationManager; returns true and loads the list only when not yet authorised and that
     * call succeeds, and false whenever already authorised.
     */
    private boolean authorize() {
        String cookies = CookieManager.getInstance().getCookie("https://id.hotspot-provider.example/signin/wifiloginsucceeded");
        if (!getAuthorizationManager().isAuthorised() && getAuthorizationManager().authorize(cookies)) {
            loadPage(VIEW_LIST);
            return true;
        }
        return false;
    }

    /**
     * Native counterpart of authorize, using skyId and encryptedPartyId as set by
     * extractNativeLoginData from the last reply.
     */
    private boolean authorizeNative() {
        if (!getAuthorizationManager().isAuthorised()
                && getAuthorizationManager().authorizeNative(skyId, encryptedPartyId)) {
            loadPage(VIEW_LIST);
            return true;
        }

        return false;
    }

    /**
     * Wires the native sign-in page: fonts, click handling for the button and the three links, and
     * the password field's keyboard action.
     */
    private void initializeNativeSignInPage() {
        mBold = FontManager.getInstance(this).getBoldFont();
        mMedium = FontManager.getInstance(this).getMedFont();

        mSignIn = (Button) findViewById(R.id.signinbtn);
        mSignIn.setTypeface(mBold);
        mSignIn.setOnClickListener(this);

        mSignUp = (TextView) findViewById(R.id.signin_signup_link);
        mSignUp.setOnClickListener(this);
        mSignUp.setTypeface(mBold);

        mProgressBar = (ProgressBar) findViewById(R.id.signin_progress_bar);
        TableLayout layout = (TableLayout) findViewById(R.id.signinarea);

        mUserName = (EditText) layout.findViewById(R.id.login_username_edit);
        mPassword = (EditText) layout.findViewById(R.id.login_password_edit);
        // The password field's editor action signs in through the same onClick path as the button,
        // then hides the keyboard.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
       {
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        	   // this will invoke sky sign in process.
        	   DevicesActivity.this.onClick(mSignIn);
        	   hideKeyBoard(v.getWindowToken(), 0);
               return true;
           }
       });
       
        int i;
        // Each id in the two arrays must exist in the content view, since findViewById returning
        // null would fail here.
        for (i = 0; i < mBoldTxt.length; i++) {
            TextView v = (TextView) findViewById(mBoldTxt[i]);
            v.setTypeface(mBold);
        }

        for (i = 0; i < mMedTxt.length; i++) {
            TextView v = (TextView) findViewById(mMedTxt[i]);
            v.setTypeface(mMedium);
        }

        // Each link gets the medium font, underlined text and this activity as its listener.
        underlineLinkText(R.id.signin_username_link);
        underlineLinkText(R.id.signin_password_link);
        underlineLinkText(R.id.signin_signup_link);
    }

    /**
     * Rebuilds the text from its plain string wrapped in an underline tag, so any spans the layout
     * gave it are lost.
     */
    private void underlineLinkText(final int viewId) {
        final TextView textView = (TextView) findViewById(viewId);
        textView.setTypeface(mMedium);
        textView.setOnClickListener(this);
        // The text is parsed as HTML, so characters such as angle brackets in the label would be
        // read as markup.
        textView.setText(Html.fromHtml("<u>" + textView.getText() + "</u>"));
    }

    @Override
    public void onBackPressed() {
        // The list and offline pages leave the activity; terms returns to sign-in; info and
        // register return to the list; the sign-in page also leaves.
        int viewId = viewFlipper.getDisplayedChild();
        if (viewId == VIEW_LIST || viewId == NO_INTERNET_CONNECTION) {
            super.onBackPressed();
        } else if (viewId == VIEW_TERMS_AND_CONDITION) {
            // Goes straight to the login child without loadPage, so no analytics event and no
            // authorisation check.
            viewFlipper.setDisplayedChild(VIEW_LOGIN);
        } else if (viewId == VIEW_INFO || viewId == VIEW_REGISTER) {
            loadPage(VIEW_LIST);
        } else {
            // For signin page.
            super.onBackPressed();
        }
    }

    /**
     * Picks the page: terms always loads; otherwise an unauthorised user gets the login page
     * whatever viewId was asked for. VIEW_LIST also starts refreshDevices, which may later switch
     * to NO_INTERNET_CONNECTION on its own. Always returns true.
     */
    private boolean loadPage(int viewId) {
        if(viewId == VIEW_TERMS_AND_CONDITION) {
            tremsNConditionWebView.loadUrl("file:///android_asset/web/terms.html");
            UIUtils.getOmnitureAnalytics(this).trackTermsAndConditionOnWebPage();
            viewFlipper.setDisplayedChild(viewId);
        } else if (!getAuthorizationManager().isAuthorised()) {
            viewFlipper.setDisplayedChild(VIEW_LOGIN);
            UIUtils.getOmnitureAnalytics(this).trackDeviceSignIn();
        } else if (viewId == VIEW_REGISTER) {
            viewFlipper.setDisplayedChild(viewId);
            ((EditText) findViewById(R.id.device_register_name)).setText("");
            UIUtils.getOmnitureAnalytics(this).trackDevicesRegister();
        } else {
            if (viewId == VIEW_LIST) {
                UIUtils.getOmnitureAnalytics(this).trackDevicesList();
                refreshDevices(); // will refresh the current device and
                                  // devices list
            }
            if (viewId == VIEW_INFO) {
                UIUtils.getOmnitureAnalytics(this).trackDeviceInfo();
            }
            viewFlipper.setDisplayedChild(viewId);
        }

        return true;
    }

    /**
     * Called from the list adapter for a tapped row: suspended devices only show a notice, rows
     * whose isEmpty is true lead toward registration, and any other row opens the info page.
     */
    public void onDeviceClick(final DevicesListAdapter adapter, final int index) {
        if (isDeviceSuspended(adapter.getDevice(index))) {
            UIUtils.showMessagePopup(this, getString(R.string.device_info_syspended_device_title), getString(R.string.device_info_syspended_device_body));
        } else if (adapter.getDevice(index).isEmpty()) {
            // With this handset's device known but missing from the list it belongs to another
            // account, so its skyId is shown; if present, a plain notice; if unknown, the register
            // page opens.
            if (isMyDeviceValid()) {
                if (!isDeviceInTheList()) {
                    UIUtils.showMessagePopup(this, getString(R.string.devices_registered_to_different_partyid_title), getString(R.string.devices_registered_to_different_partyid_body),
                            myDevice.getSkyId());
                } else {
                    UIUtils.showMessagePopup(this, getString(R.string.devices_registered_info), null);
                }
            } else {
                onOpenRegisterPageClick(null);
            }
        } else {
            showDeviceInfoPage(adapter, index);
        }
    }

    /**
     * Starts the web sign-in, then clears the back history and all cookies and syncs the cookie
     * store.
     */
    private void loadSignInPage() {
        webView.loadUrl("https://id.hotspot-provider.example/signin/skywifi?successUrl=https://id.hotspot-provider.example/signin/wifiloginsucceeded&cancelUrl=https://id.hotspot-provider.example/signin/skywifiCancel&nonCustomerContinueUrl=https://id.hotspot-provider.example/signin/&channel=embedded");
        webView.clearHistory();
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }



    /**
     * Valid means known and not empty; after a removal myDevice is null, so this is false.
     */
    private boolean isMyDeviceValid() {
        return myDevice != null && !myDevice.isEmpty();
    }

    private boolean isDeviceInTheList() {
        // Checks this handset's device against the adapter's current list with
        // DeviceUtils.containsDevice.
        return DeviceUtils.containsDevice(devicesListAdapter.getDevices(), myDevice);
    }

    public void onOpenRegisterPageClick(View view) {
        // The limit is six: with 6 listed devices the popup shows, with 5 the register page opens.
        if (currentDeviceCount >= 6) {
            UIUtils.showMessagePopup(this, getString(R.string.devices_register_max_reached_error_title), getString(R.string.devices_register_max_reached_error_body));

        } else {
            loadPage(VIEW_REGISTER);
        }
    }

    // Menu handling

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return UIUtils.onOptionsItemSelected(this, item);
    }

    // Pages navigation handling
    public void onRegisterClick(View view) {
        // Adds a device under the typed name and, if that succeeds, starts a session for it, all
        // off the UI thread; the result dialog then reloads the list.
        new AsyncTask<Void, Void, Void>() {
            private ErrorContainer device;
            private ErrorContainer session;
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
            	// Hides the keyboard before the modal progress dialog covers the screen.
            	hideKeyBoard(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                progressDialog = ProgressDialog.show(DevicesActivity.this, "", DevicesActivity.this.getResources().getString(R.string.devices_register_adding));
            }

            @Override
            protected Void doInBackground(Void... params) {
                CloudApiRestClient client = getCloudApiRestClient();
                device = client.addDevice(deviceRegisterNameText.getText().toString());
                // A session is started only for an error-free Device reply, so session stays null
                // in every other case.
                if (device != null && !device.hasError() && device instanceof Device) {
                    session = client.startSession((Device) device);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissProgressDialog(progressDialog);
                // Continues only when showErrors returns false for the add reply.
                if (!UIUtils.showErrors(device, DevicesActivity.this)) {
                    if (device instanceof Device) {
                        if (!session.isHttpStatus(CloudApiRestClient.HTTP_STATS_SESSION_CREATED)) {
                            // a failed session start is not reported to the user
                        }
                        // No dialog is built once the activity is finishing, since it would have
                        // no window to attach to.
                        if (!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DevicesActivity.this);
                            builder.setTitle(getString(R.string.devices_register_success_popup_title));
                            builder.setMessage(getString(R.string.devices_register_success_popup_body));
                            // OK and cancel both set the session flag that makes refreshDevices
                            // move this handset's device to the top, then reload the list.
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((SkyCloudApplication) getApplication()).setRegisterdDeviceInThisSession(true);
                                    loadPage(VIEW_LIST);
                                }
                            });

                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    ((SkyCloudApplication) getApplication()).setRegisterdDeviceInThisSession(true);
                                    loadPage(VIEW_LIST);
                                }
                            });
                            builder.show();
                        }
                    }
                }
            }
        }.execute((Void[]) null);

    }

    /**
     * Leaves registration without a server call; loadPage(VIEW_LIST) also refreshes the list.
     */
    public void onRegisterCancelClick(View view) {
    	hideKeyBoard(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        loadPage(VIEW_LIST);
    }

    /**
     * Fetches this handset's device first, then the list, and updates the list, the register
     * prompt and myDevice from the two replies. A pause during the fetch makes the list call
     * return null, which triggers a retry now or on resume.
     */
    private void refreshDevices() {
        new AsyncTask<Void, Void, ErrorContainer>() {
            private ProgressDialog progressDialog;
            private String networkErrorTitle;
            private ErrorContainer device;

            @Override
            protected void onPreExecute() {
                // While paused no dialog is shown, so progressDialog stays null, which
                // dismissProgressDialog allows.
                if (!canceled) {
                    progressDialog = ProgressDialog.show(DevicesActivity.this, "", DevicesActivity.this.getResources().getString(R.string.devices_loading_devices));
                }
                // Read on the UI thread so the background step can use it to recognise network
                // errors.
                networkErrorTitle = getResources().getString(R.string.error_network_unavailable_title);
            }

            @Override
            protected ErrorContainer doInBackground(Void... params) {
                CloudApiRestClient cloudApiRestClient = getCloudApiRestClient();
                device = cloudApiRestClient.getDevice();
                // The list is fetched only when not paused and the device call had no network
                // error; otherwise null, and onPostExecute tells the two cases apart by checking
                // device again.
                return (!canceled && !UIUtils.isNetworkError(device, networkErrorTitle)) ? cloudApiRestClient.getDevices() : null;
            }

            @Override
            protected void onPostExecute(ErrorContainer result) {
                // Null with no network error on the device call means a pause cut the refresh
                // short: it runs again on resume, with no offline page.
                if (result == null && !UIUtils.isNetworkError(device, networkErrorTitle)) {
                    dismissProgressDialog(progressDialog);
                    if (canceled) {
                        refreshOnResume = true;
                    } else {
                        // Still resumed, so the refresh restarts at once with a new task.
                        refreshDevices();
                    }
                    return;
                }
                // Network errors lead to the offline page; the log names which call it was.
                if(result == null || UIUtils.isNetworkError(result, networkErrorTitle)) {
                    // A null result here means the device call had the network error; otherwise
                    // the list call did.
                    L.w(TAG, "Network error , failed to get %s", (result == null ? "Device info" : "Device list"));
                    viewFlipper.setDisplayedChild(NO_INTERNET_CONNECTION);
                    UIUtils.getOmnitureAnalytics(DevicesActivity.this).trackError(OmnitureAnalytics.SECTION_DEVICES, networkErrorTitle);
                    dismissProgressDialog(progressDialog);
                    return;
                }
                try {
                    // A pause after the list arrived discards it, though the dialog is still
                    // dismissed in finally.
                    if (!canceled && !UIUtils.showErrors(result, DevicesActivity.this)) {
                        if (result instanceof Devices) {
                            Devices devices = (Devices) result;
                            if (devices != null) {
                                // This count feeds the six-device limit in onOpenRegisterPageClick
                                // and just below.
                                currentDeviceCount = devices.getDevices().size();
                            }
                            devicesListAdapter.setDevices(devices);
                            viewFlipper.invalidate();
                            // Six listed devices with an empty own device give the limit message
                            // with no register button; fewer than six give the register prompt and
                            // button.
                            if (device instanceof Device && currentDeviceCount>=6 && ((Device) device).isEmpty()) {
                                showRegisterDeviceButton(true);

                            } else if (device instanceof Device && ((Device) device).isEmpty()) {
                                showRegisterDeviceButton(false);
                            } else if (device instanceof Device && !((Device) device).isEmpty()) {
                                // Only a non-empty own device is stored, so an empty one leaves
                                // any earlier myDevice in place.
                                myDevice = (Device) device;
                                hideRegisterDeviceButton();
                                // After a registration in this session the own device moves to the
                                // front: with M at index 2 of [A, B, M], it is removed and
                                // inserted at 0, giving [M, A, B].
                                if (((SkyCloudApplication) getApplication()).isRegisterdDeviceInThisSession()) {
                                    int myDeviceIndex = DeviceUtils.getDeviceIndex(devices, myDevice);
                                    L.v(TAG, "myDeviceIndex=" + myDeviceIndex);
                                    L.v(TAG, "myDevice=" + myDevice);
                                    if (myDeviceIndex > -1 && myDeviceIndex < devices.getDevices().size()) {
                                        devices.getDevices().remove(myDeviceIndex);
                                        devices.getDevices().add(0, myDevice);

                                    }
                                }
                                // A known own device missing from this list belongs to another
                                // account, so the warning is shown.
                                if (isMyDeviceValid() && !isDeviceInTheList()) {
                                    showDifferentSkyIDWarning();
                                }
                            } else {
                                // device is not a Device here, so it carries the error to report.
                                UIUtils.showErrors(device, DevicesActivity.this);
                            }
                        }
                    }

                } finally {
                    // Runs for every path after the early returns, including exceptions from the
                    // list handling.
                    dismissProgressDialog(progressDialog);
                }
            }
        }.execute((Void[]) null);
    }

    /**
     * With the limit reached only the header text shows and the register button is hidden;
     * otherwise the message is formatted with the adapter's current row count and the button
     * shown.
     */
    private void showRegisterDeviceButton(boolean limitReached) {
        if(limitReached) {
            messageToTheUser.setText(R.string.devices_register_max_reached_error_header);
            devicesRegisterButton.setVisibility(View.GONE);
        } else {
            messageToTheUser.setText(getString(R.string.devices_list_register, devicesListAdapter.getCount()));
            devicesRegisterButton.setVisibility(View.VISIBLE);
        }
        userRegisterMessage.setVisibility(View.VISIBLE);
    }

    private void showDifferentSkyIDWarning() {
        UIUtils.showMessagePopup(this, getString(R.string.devices_registered_to_different_partyid_title), getString(R.string.devices_registered_to_different_partyid_body));
    }

    private void hideRegisterDeviceButton() {
        userRegisterMessage.setVisibility(View.GONE);
    }

    /**
     * Opens the info page for the tapped row and fills it; the name field's editor action performs
     * a rename when the text changed.
     */
    private void showDeviceInfoPage(final DevicesListAdapter adapter, final int index) {
        // Called before the fields are filled; if unauthorised the login page shows, but the
        // fields below are still set.
        loadPage(VIEW_INFO);
        selectedDevice = adapter.getDevice(index);
        DeviceEnum deviceType = DeviceEnum.getDeviceEnumForName(selectedDevice.getDeviceType());

        deviceNameText = (TextView) findViewById(R.id.device_info_name);
        deviceNameText.setText(selectedDevice.getFriendlyName());
        deviceNameText.setVisibility(View.VISIBLE);
        deviceNameEditText = (RemovableEditText) findViewById(R.id.device_info_name_edit);
        // Links the edit field to the name label it replaces while editing.
        deviceNameEditText.setTextView(deviceNameText);
        deviceNameEditText.setText(selectedDevice.getFriendlyName());
        deviceNameEditText.setVisibility(View.GONE);
        deviceNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                hideKeyBoard(DevicesActivity.this.deviceNameEditText.getWindowToken(), 0);
                
                // An unchanged name makes no server call and just ends editing.
                if (!selectedDevice.getFriendlyName().equals(deviceNameEditText.getText().toString())) {
                    new AsyncTask<Void, Void, ErrorContainer>() {
                        private ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            progressDialog = ProgressDialog.show(DevicesActivity.this, "", DevicesActivity.this.getResources().getString(R.string.devices_renaming));
                        }

                        @Override
                        protected ErrorContainer doInBackground(Void... params) {
                            return getCloudApiRestClient().rename(selectedDevice, deviceNameEditText.getText().toString());
                        }

                        @Override
                        protected void onPostExecute(ErrorContainer result) {
                            if (!UIUtils.showErrors(result, DevicesActivity.this)) {
                                if (result instanceof Device) {
                                    selectedDevice = (Device) result;
                                    // The adapter row is replaced in place, so the list shows the
                                    // new name without a refresh.
                                    adapter.setDevice(selectedDevice, index);
                                    UIUtils.showMessagePopup(DevicesActivity.this, null, getResources().getString(R.string.devices_renaming_success));
                                }
                            }
                            // Runs after success and failure alike, so a failed rename puts the
                            // previous name back in the field.
                            deviceNameEditText.setText(selectedDevice.getFriendlyName());
                            onEditComplete();
                            viewFlipper.invalidate();
                            dismissProgressDialog(progressDialog);
                        }

                    }.execute((Void[]) null);
                }
                else {
                    onEditComplete();
                }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return false;
           }
       });

        ImageView deviceIcon = (ImageView) findViewById(R.id.device_info_icon);
        TextView deviceTypeText = (TextView) findViewById(R.id.device_info_device_type);
        TextView deviceDateRegisteredText = (TextView) findViewById(R.id.device_info_date_registered);
        TextView skyIdText = (TextView) findViewById(R.id.device_info_sky_id);
        deviceTypeText.setText(deviceType.getName());
        deviceDateRegisteredText.setText(UIUtils.convertDateFormat(selectedDevice.getDateRegistered()));
        skyIdText.setText(selectedDevice.getSkyId());
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.device_info_title_bar);
        ImageButton renameButton = (ImageButton) findViewById(R.id.device_info_rename_button);
        ImageButton removeButton = (ImageButton) findViewById(R.id.device_info_remove_button);
        // Info page colours and drawables are set on every open; the icon comes from the device
        // type looked up by getDeviceEnumForName.
        titleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_white));
        deviceIcon.setImageDrawable(getResources().getDrawable(deviceType.getLeftIcon()));
        deviceNameText.setTextColor(getResources().getColor(R.color.text_dark));
        renameButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_info_rename_button));
        removeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.device_info_remove_button));

    }

    /**
     * Ends editing: disables and hides the field and shows the label again with the name from
     * selectedDevice.
     */
    private void onEditComplete() {
        deviceNameEditText.setEnabled(false);
        // Drops any pending keyboard composition so it is not left on the text while the field is
        // hidden.
        BaseInputConnection.removeComposingSpans(deviceNameEditText.getEditableText());
        deviceNameEditText.clearFocus();
        deviceNameEditText.setVisibility(View.GONE);
        deviceNameText.setText(selectedDevice.getFriendlyName());
        deviceNameText.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the name label for the edit field and forces the soft keyboard open; suspended devices
     * only get an error message.
     */
    public void onRenameClick(final View view) {
        L.d(TAG, "onRenameClick");
        if (!isDeviceSuspended(selectedDevice)) {
            // Looks up the same views by id that showDeviceInfoPage stored in the fields.
            TextView deviceNameText = (TextView) findViewById(R.id.device_info_name);
            deviceNameText.setVisibility(View.GONE);
            RemovableEditText deviceNameEditText = (RemovableEditText) findViewById(R.id.device_info_name_edit);
            deviceNameEditText.setTextView(deviceNameText);
            deviceNameEditText.setVisibility(View.VISIBLE);
            deviceNameEditText.setEditableFactory(Editable.Factory.getInstance());
            deviceNameEditText.setEnabled(true);
            deviceNameEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            UIUtils.showErrors(getString(R.string.devices_not_active), this); 
        }
    }

    /**
     * Asks for confirmation, then removes selectedDevice on the server; suspended devices only get
     * an error message.
     */
    public void onRemoveClick(final View view) {
        L.d(TAG, "onRemoveClick");
        if (!isDeviceSuspended(selectedDevice)) {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(String.format(getResources().getString(R.string.devices_removing_question), selectedDevice.getFriendlyName()));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new AsyncTask<Void, Void, ErrorContainer>() {
                            private ProgressDialog progressDialog;

                            @Override
                            protected void onPreExecute() {
                                progressDialog = ProgressDialog.show(DevicesActivity.this, "", DevicesActivity.this.getResources().getString(R.string.devices_removing));
                            }

                            @Override
                            protected ErrorContainer doInBackground(Void... params) {
                                return getCloudApiRestClient().removeDevice(selectedDevice);
                            }

                            @Override
                            protected void onPostExecute(ErrorContainer result) {
                                if (!UIUtils.showErrors(result, DevicesActivity.this)) {
                                    // Cleared so the old device is not compared against the next
                                    // list until refreshDevices sets it again.
                                    myDevice = null;
                                    loadPage(VIEW_LIST);
                                    UIUtils.showMessagePopup(DevicesActivity.this, getResources().getString(R.string.devices_removing_success), null);
                                }
                                dismissProgressDialog(progressDialog);
                            }
                        }.execute((Void[]) null);
                    }
                });
                // A null listener just dismisses the dialog.
                builder.setNegativeButton(getResources().getString(R.string.no), null);
                builder.show();
            }
        } else {
            UIUtils.showErrors(getString(R.string.devices_not_active), this); 
        }
    }

    @Override
    public void onClick(View view) {

        // The three link ids open their pages in SignInWebViewActivity rather than in this
        // activity's WebView.
        switch (view.getId()) {
        case R.id.signinbtn:
        	hideKeyBoard(view.getWindowToken(), 0);
            doSkySignIn(mUserName.getText().toString(), mPassword.getText().toString());
            break;
        case R.id.signin_username_link:
            openUrl("https://id.hotspot-provider.example/forgotusername/skywifi?channel=embedded&cancelUrl=skycloud://&successUrl=skycloud://");
            break;

        case R.id.signin_password_link:
            openUrl("https://id.hotspot-provider.example/resetpassword/skywifi?channel=embedded&cancelUrl=skycloud://&successUrl=skycloud://");
            break;

        case R.id.signin_signup_link:
            openUrl("https://id.hotspot-provider.example/signup/skywifi?channel=mobile&cancelUrl=skycloud://&nonCustomerContinueUrl=skycloud://&successUrl=skycloud://");
            break;

        default:
            break;
        }
    }

    // This function make an asynchronous call to sky.
    private void doSkySignIn(final String username, final String password) {
    	
    	// No sign-in is started while the activity is closing, since its result would update views
    	// being torn down.
    	if (isFinishing()) {
    		return;
    	}
    	
        new AsyncTask<Void, Void, ResponseEntity<SkyLoginReply>>() {

            @Override
            protected void onPreExecute() {
                showProgressBar();
            }

            @Override
            protected ResponseEntity<SkyLoginReply> doInBackground(
                    final Void... params) {
                // The username and password are read on the UI thread before the task starts and
                // passed in here.
                return getCloudApiRestClient().skyLogin(username, password);
            }

            @Override
            protected void onPostExecute(ResponseEntity<SkyLoginReply> result) {
                dismissProgressbar();
                // The spinner is hidden before the reply is handled, whatever the outcome.
                processSignInResponse(result);
            }

        }.execute((Void[])null);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void dismissProgressbar() {
        mProgressBar.setVisibility(View.GONE);
    }

    // Enable or Disable sign in button using given condition.
    public void enableSignInButton(boolean isEnable) {
        mSignIn.setEnabled(isEnable);
    }

    /**
     * Opens the address inside SignInWebViewActivity, passing it as the URL extra.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(this, SignInWebViewActivity.class);
        intent.putExtra(SignInWebViewActivity.URL, url);
        startActivity(intent);
    }

    // Returns false if its not my device else true.
    public boolean isMyDevice(Device device) {
        return myDevice != null && device != null &&
                StringUtils.equals(myDevice.getMacAddress(), device.getMacAddress());
    }

    // Returns true if the device is suspended.
    public boolean isDeviceSuspended(Device device) {

        return device != null && StringUtils.equals(
                Device.STATE_SUSPENDED, device.getState());
    }

    /**
     * Both getters read objects shared through the application, so their state outlives this
     * activity.
     */
    private AuthorizationManager getAuthorizationManager() {
        return ((SkyCloudApplication) getApplication()).getAuthorizationManager();
    }

    private CloudApiRestClient getCloudApiRestClient() {
        return ((SkyCloudApplication) getApplication()).getCloudApiRestClient();
    }
    
    /**
     * Hides the soft keyboard for the given window with the given flags; used before dialogs and
     * after editor actions.
     */
    private void hideKeyBoard(IBinder windowToken, int hideFlags) {
    	 InputMethodManager imm = (InputMethodManager) this
                 .getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(windowToken, hideFlags);
	}

    /**
     * Accepts null for tasks that never showed a dialog, and ignores exceptions raised when
     * dismissing.
     */
    private void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // failures while dismissing are ignored
            }
        }
    }
    
    /**
     * Handles the native sign-in reply: a missing reply or body shows a network error; a reply
     * with an encrypted party id and status OK authorises and opens the list; otherwise the
     * subcode and error text choose the message.
     */
    public void processSignInResponse(final ResponseEntity<SkyLoginReply> reply) {
        if (reply == null || reply.getBody() == null) {
            UIUtils.showMessagePopup(
                    this,
                    getResources().getString(
                            R.string.error_network_unavailable_title),
                    getResources().getString(
                            R.string.error_network_unavailable_body),
                    (Object) null);
            enableSignInButton(true);
            return;
        }

        SkyLoginReply replyContent = reply.getBody();
        HttpStatus httpStatusCode = reply.getStatusCode();

        // Must run first, because the checks below read the fields it resets and fills.
        extractNativeLoginData(replyContent);

        // With a party id but a status other than OK, nothing is shown beyond enabling the button
        // again.
        if ((this.encryptedPartyId != null)) {
            // this indicates, successful login.
            if (httpStatusCode == HttpStatus.OK) {
            	hideKeyBoard(getWindow().getDecorView().getWindowToken(), 0);
                authorizeNative();
            }
        } else {
            switch (httpStatusCode) {
            case FORBIDDEN:
                // Forbidden replies branch on the first subcode: NOT_ELIGIBLE offers a page in the
                // browser, 6101 opens the pairing dialog, and any other shows the joined error
                // text.
                if (this.errorSubCode == CloudApi.ErrorCodes.NOT_ELIGIBLE) {
                    promptUserToVisitPage();
                } else if (this.errorSubCode == 6101) {
                    informAndOpenPairingPage();
                } else {
                    UIUtils.showMessagePopup(
                            this,
                            getResources().getString(
                                    R.string.signin_error),
                            this.errorString, (Object) null);
                }
                break;

            default:
                UIUtils.showMessagePopup(
                        this,
                        getResources().getString(
                                R.string.signin_error),
                                this.errorString, (Object) null);
                break;
            }
        }
        // Whatever the result is, we enable it.
        enableSignInButton(true);
    }

    /**
     * Copies the reply into fields; errorString is set only if the reply has error text, and the
     * strings are joined with no separator, so errors a and b become ab.
     */
    private void extractNativeLoginData(final SkyLoginReply reply) {
        this.encryptedPartyId = reply.getEncryptedPartyId();
        this.skyId = reply.getUsername();
        this.errorSubCode = 0;
        this.errorString = null;

        // Only the first subcode is kept; an absent or empty list leaves 0.
        if (reply.getSubcode() != null && reply.getSubcode().size() > 0) {
            this.errorSubCode = reply.getSubcode().get(0);
        }

        if (reply.getError() != null && reply.getError().size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (final String error : reply.getError()) {
                sb.append(error);
            }
            this.errorString = sb.toString();
        }
    }

    /**
     * Shows errorString with a Go button that opens a fixed address in an outside app through
     * ACTION_VIEW, plus a cancel button.
     */
    private void promptUserToVisitPage() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.signin_error);
            builder.setMessage(errorString);
            builder.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int whichButton) {
                    if (whichButton == android.content.DialogInterface.BUTTON_POSITIVE) {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://hotspot-provider.example/broadband"));
                        startActivity(mapIntent);
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        }
    }

    /**
     * Explains the incomplete account and, on OK, opens the web sign-in address in an outside app
     * through ACTION_VIEW rather than in this activity's WebView.
     */
    private void informAndOpenPairingPage() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_incomplete_account_title);
            builder.setMessage(R.string.error_incomplete_account_message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int whichButton) {
                    if (whichButton == android.content.DialogInterface.BUTTON_POSITIVE) {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://id.hotspot-provider.example/signin/skywifi?successUrl=https://id.hotspot-provider.example/signin/wifiloginsucceeded&cancelUrl=https://id.hotspot-provider.example/signin/skywifiCancel&nonCustomerContinueUrl=https://id.hotspot-provider.example/signin/&channel=embedded"));
                        startActivity(mapIntent);
                    }
                }
            });
            builder.show();
        }
    }
}
