/*
 * Drives a hotspot finder built on a map page, a list page, a details page and two empty-list
 * pages, all held as children of one ViewFlipper and switched by loadPage. Map moves, searches and
 * the download-completion broadcast pass through onMapMoved, which queries the hotspot content
 * provider for the visible bounding box and hands the resulting cursor to the map overlay and,
 * when the list is showing, to a list adapter sorted by distance from the map centre. A location
 * search geocodes typed text in the background and recentres the map, putting refreshes into a
 * nearest-first mode that may zoom out until enough hotspots show; a venue search adds the typed
 * text to the same bounding-box query. The fields hotspotCursor, lastMapViewRegion,
 * locationSearchByUser and touchPointerDown are shared state that each refresh reads and replaces.
 * onResume and onPause start and stop location updates, which enable the current-location button
 * and decide whether the location-settings warning dialog appears.
 */
package com.welravel.cloudwifi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.hotspots.Hotspot;
import com.welravel.cloudwifi.hotspots.HotspotDatabaseHelper;
import com.welravel.cloudwifi.hotspots.HotspotDownloadService;
import com.welravel.cloudwifi.hotspots.HotspotProvider;
import com.welravel.cloudwifi.hotspots.HotspotSearchParams;
import com.welravel.cloudwifi.hotspots.HotspotSearchResultsAdapter;
import com.welravel.cloudwifi.location.TidiedLocationManager;
import com.welravel.cloudwifi.network.InternetUtils;
import com.welravel.cloudwifi.omniture.OmnitureAnalytics;
import com.welravel.cloudwifi.ui.custom.SkyHotspotEditText;
import com.welravel.cloudwifi.ui.custom.SkyTextView;
import com.welravel.cloudwifi.ui.map.HotspotCursorOverlay;
import com.welravel.cloudwifi.ui.map.HotspotItem;
import com.welravel.cloudwifi.ui.map.MapViewRegion;
import com.welravel.cloudwifi.ui.map.TrackingMapView;
import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.MapUtils;
import com.welravel.cloudwifi.util.PhoneNumberParser;
import com.welravel.cloudwifi.util.UIUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own location listener, map move and tap listener, balloon tap listener and title-bar
 * menu listener, so all of these callbacks arrive on this activity and share its fields.
 */
public class HotspotsActivity extends MapActivity implements LocationListener,
    TrackingMapView.MapListener,
    HotspotCursorOverlay.BalloonTapListener<HotspotItem>, UIUtils.MenuClickListener {

  /**
   * Dialog ids for the warning shown when location tracking is disabled. The
   * second one also shows a check box letting the user ignore the warning.
   */
  public static final int DIALOG_GPS_WARNING = 0;
  public static final int DIALOG_GPS_WARNING_WITH_CHECKBOX = 1;
  private static final String TAG = "HotspotsActivity";
  /**
   * Zoom level applied when the map is centred on a geocoded address or on the user's own
   * location.
   */
  private static final int HOTSPOT_MAP_ZOOM_LEVEL = 15;
  /**
   * Upper bound on the number of addresses requested from the Geocoder for one location search.
   */
  private static final int MAX_LOCATION_RESULTS = 5;

  /**
   * Shared-preferences key under which the ignore check box of the GPS warning dialog stores its
   * state; read by isIgnoreMessageSelected.
   */
  private static final String GPS_MSG_IGNORE_CHOICE = "Ignore_GPS_warning";
  /**
   * Minimum map area in dp squared that each marker must get in a user search. On a map of 360 by
   * 592 dp the area is 213120, so 304 markers give about 701 each and still draw, while 305 give
   * about 699 and trigger the too-many message instead.
   */
  private static final float MIN_DP_PIXELS_PER_MARKER = 700;
  
  private ViewFlipper viewFlipper;
  /**
   * These values are passed straight to ViewFlipper.setDisplayedChild and compared with
   * getDisplayedChild, so they must match the order of the flipper's children in the layout.
   */
  private static final int VIEW_MAP = 0;
  private static final int VIEW_LIST = 1;
  private static final int VIEW_DETAILS = 2;
  private static final int VIEW_LIST_NO_SEARCH_RESULT = 3;
  private static final int VIEW_LIST_EMPTY_LIST = 4;

  /**
   * While true, onTapOnMap tracks finger down and up so onMapMoved skips refreshing mid-gesture
   * and the refresh happens once on release; if false, touchPointerDown stays false and every map
   * move refreshes at once.
   */
  private static boolean REFRESH_MAP_ONLY_ON_TOUCH_END = true;
  
  private TrackingMapView mapView;
  private Button mapLocationButton;
  private HotspotCursorOverlay mapOverlay;
  private MyLocationOverlay myLocationOverlay;
  private Button listButton;
  private Button mapButton;
  private Button hotspotAddressButton;
  private Button locationButton;
  private TextView titleView;
  private ListView hotspotListView;
  private SkyTextView hotspotNotificationText;
  private SkyTextView hotspotListNotificationText;
  private LinearLayout hotspotNotificationTextLayout;
  private LinearLayout hotspotListNotificationTextLayout;
  private LayoutInflater inflater;
  private Button phoneNumberButton;
  private TextView venueTypeName;
  private View hotspotTopBarSeparator;
  private RelativeLayout hotspotEditBar;
  private View hotspotEditBarSeparator;
  private LinearLayout hotspotLocationBar;
  private float displayDensity;
  private SkyTextView mapTitleText;
  private ImageView mapTitleImage;
  private SkyHotspotEditText mapSearchEditText;
  private ToggleButton mapSearchLocationButton;
  private ToggleButton mapSearchVenueButton;

  
  private TidiedLocationManager locationManager;
  private Location lastLocation;
  
  private HotspotDatabaseHelper dbHelper;
  /**
   * Refers to this activity, so anonymous classes and tasks can use it where a Context is needed.
   */
  private final Context context = this;
  private Hotspot currentHotspot;
  private AtomicBoolean isPreviousPopUpVisible = new AtomicBoolean(false);
  private Uri phoneNumberUri;
  private AtomicBoolean isMapMovedByUserTap = new AtomicBoolean(false);
  
  /**
   * Page to return to from the details page; loadPage overwrites it with the page shown before
   * each switch, falling back to the map.
   */
  private int previousView = VIEW_MAP;
  
  /**
   * True when the location toggle is checked at the last editor action; when false and
   * searchString is set, queries add the venue text.
   */
  private boolean locationSearch = true;
  /**
   * Venue id to highlight once the next refresh has a cursor; set by onLocationClick and cleared
   * by whichever refresh consumes it.
   */
  private Long hotspotIdToSelect;
  /**
   * Records that the map notification was visible when the details page opened, so onBackPressed
   * can show it again on return.
   */
  private boolean tooManyHotspots = false;
  /**
   * Last region handed to onMapMoved; every bounding-box query and the distance sort order are
   * built from it, and refreshes do nothing until it is set.
   */
  private MapViewRegion lastMapViewRegion;
  
  /** A flag indicating whether user has tapped on the map */
  private boolean touchPointerDown;
  boolean isRefreshMapNeeded = false;
  
  // Boolean flag which set/unset if search is carried out by user
  private boolean locationSearchByUser = false;
  
  // query parameters
  private String searchString;
  
  // database cursor to hotspot data
  private Cursor hotspotCursor;
  private Cursor hotspotSearchCursor;
  /**
   * First visible list row saved whenever the list page is left, and restored in onResume.
   */
  private int currentListPosition = 0;
  /**
   * Marker count from the last user-search refresh; checkIfEnoughResultsOnMap resets it and loops
   * while it stays under the auto zoom-out limit.
   */
  private int markerCountOnMap = 0;
  /** Number of hotspots within search bounding box */
  private int markerCountSearchByUser = 0;
  /**
   * Maximum number of extra refresh passes checkIfEnoughResultsOnMap makes while waiting for
   * enough markers.
   */
  private final int zoomOutAttempt = 3;
  
  // Receiver object listening for hotspot download completion broadcast messages 
  private BroadcastReceiver hotspotsDownloadStatusReceiver = new BroadcastReceiver() {
    
    /**
     * If hotspot download is completed successfully, we need to update the hotspot overlay
     * to revise the hotspot markers
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only a completed download triggers a refresh; the refresh rebuilds the region around the
      // current centre and so picks up the newly stored hotspots through the provider.
      if (intent.getBooleanExtra(HotspotDownloadService.HOTSPOTS_DOWNLOAD_COMPLETED ,false)) {
        refreshMap(mapView.getMapCenter());
      }
      
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    L.d(TAG, "onCreate");
    
    // The layout must be set before any findViewById call below, or every lookup returns null.
    setContentView(R.layout.hotspots_main);
    
    dbHelper = HotspotDatabaseHelper.getInstance(this);
    this.touchPointerDown = false;
    viewFlipper = (ViewFlipper) findViewById(R.id.hotspots_view_flipper);
    
    // Read once here; refreshMapByUserSearch divides the map size by this value to work in dp.
    displayDensity = getDisplayDensity();
    
    listButton = (Button) findViewById(R.id.hotspot_list_button);
    mapButton = (Button) findViewById(R.id.hotspot_map_button);
    hotspotNotificationText = (SkyTextView) findViewById(R.id.hotspot_notification_text);
    hotspotListNotificationText = (SkyTextView) findViewById(R.id.hotspot_list_notification_text);
    hotspotNotificationTextLayout = (LinearLayout) findViewById(R.id.hotspot_notification_text_layout);
    hotspotListNotificationTextLayout = (LinearLayout) findViewById(R.id.hotspot_list_notification_text_layout);
    // for inflating listView item
    inflater = LayoutInflater.from(this);
    
    locationManager = getTidiedLocationManager();
    
    mapTitleText = (SkyTextView) findViewById(R.id.hotspot_map_details_title_text);
    mapTitleImage = (ImageView) findViewById(R.id.hotspot_map_details_title_image);
    mapSearchEditText = (SkyHotspotEditText) findViewById(R.id.hotspot_map_edit_box);

    // Runs when the keyboard action key is pressed in the search box; the state of the location
    // toggle at that moment decides between a geocoded place search and a venue text search.
    mapSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

        // Determine whether user is searching for location or venue
        L.d(TAG, "onEditorAction");
        loadMapSearchButtons();
        // Stored in a field because hotspotProviderManagedQuery reads it on every later refresh,
        // not only for this search.
        locationSearch = mapSearchLocationButton.isChecked();
        // Kept after the search so that venue filtering continues on each map move until
        // onMapSearchCancelClick clears it.
        searchString = mapSearchEditText.getText().toString();

        if (locationSearch) {
          // hides keyboard
          hideKeyBoard();
          // carry out location search if online else show error message
          if (InternetUtils.isOnline(context)) {
            doLocationSearch();
          } else {
            UIUtils.showMessagePopup(HotspotsActivity.this,
                getResources().getString(R.string.error_network_unavailable_title),
                getResources().getString(R.string.error_network_unavailable_body));
            String errorName = getResources().getString(R.string.error_network_unavailable_title);
            UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackError(OmnitureAnalytics.SECTION_SEARCH, errorName);
          }
        } else {
          doVenueSearch();
        }
        // Returning false leaves the key event to the default editor handling as well.
        return false;
      }
    });
    
    mapView = (TrackingMapView) findViewById(R.id.mapview);
    mapView.setBuiltInZoomControls(true);
    // Registers this activity as the MapListener, which is how onMapMoved and onTapOnMap receive
    // map events.
    mapView.requestMapUpdates(this);

    // Add a map overlay for a given marker and attach it to mapView
    List<Overlay> mapOverlays = mapView.getOverlays();
    Drawable mapMarker = getResources().getDrawable(R.drawable.hotspot_pin);
    mapOverlay = new HotspotCursorOverlay(mapMarker, mapView);
    // Lifts the info balloon by the pin image height so it sits above the pin instead of covering
    // it.
    mapOverlay.setBalloonBottomOffset(mapMarker.getIntrinsicHeight());
    mapOverlay.setListener(this);
    myLocationOverlay = new MyLocationOverlay(this, mapView);
    // The hotspot overlay is added before the own-location overlay, so the location marker is
    // drawn over the pins.
    mapOverlays.add(mapOverlay);
    // overlay showing the user's own location and compass
    mapOverlays.add(myLocationOverlay);

   // initialise the list view
    hotspotListView = (ListView) findViewById(android.R.id.list);
    // This listview will display text when there is no data to display
    hotspotListView.setEmptyView(findViewById(android.R.id.empty));
    // A list row click opens the details page for that row; the adapter row id is used as the
    // venue id.
    hotspotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        L.d(TAG, "onItemClick");

        // ID of the hotspot clicked in the list.
        String hotspotId = String.valueOf(id);
        showHotspotDetails(hotspotId);
      }
    });
    // Paired with the unregister call in onDestroy, so the receiver lives for the whole activity
    // lifetime, not only while it is resumed.
    registerForHotspotsUpdateCompletion();
  }
  
  /**
   * Register the receiver object listening for hotspot update completion broadcast message
   */
  private void registerForHotspotsUpdateCompletion() {
    LocalBroadcastManager.getInstance(this).registerReceiver(
      hotspotsDownloadStatusReceiver,
      new IntentFilter(HotspotDownloadService.HOTSPOTS_DOWNLOAD_INTENT)
    );
  }
  
  private void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Uses the search box window token, so it works whichever view currently has focus in this
    // window.
    imm.hideSoftInputFromWindow(mapSearchEditText.getWindowToken(), 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    L.d(TAG, "onResume");
    // Set up title bar elements
    UIUtils.setMenuItems(HotspotsActivity.this);

    // Paired with stopUpdates in onPause; location fixes arrive only while the activity is in the
    // foreground.
    locationManager.requestLocationUpdates(this);

    myLocationOverlay.enableMyLocation();
    myLocationOverlay.enableCompass();
    // Restore the list position to last viewed position
    hotspotListView.setSelection(currentListPosition);
    
    // Centres the map only on the first resume of an application session; later resumes keep the
    // user's map position.
    showBestPossibleLocationOnMap();
    
    // Track hotspot map
    UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackHotspotsMap();
    // Shows the warning variant with the ignore check box unless the user has already ticked it,
    // and checkGPSSettingAndPromptUser further limits it to once per application session.
    if (!isIgnoreMessageSelected()) {
      checkGPSSettingAndPromptUser(DIALOG_GPS_WARNING_WITH_CHECKBOX);
    }
    // Update the current location button
    updateCurrentLocationButtons();
  }

  @Override
  protected void onPause() {
    L.d(TAG, "onPause");
    myLocationOverlay.disableMyLocation();
    myLocationOverlay.disableCompass();
    // Stopped before super.onPause so no location callback reaches the activity after it is
    // paused.
    locationManager.stopUpdates();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Must balance the registration in onCreate so the local broadcast manager no longer holds
    // this activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(hotspotsDownloadStatusReceiver);
    super.onDestroy();
  }

  /**
   * Switches the flipper to the given page after setting up the title bar and the search and
   * navigation widgets for it, and records the outgoing page in previousView for the back button.
   */
  private void loadPage(int page) {
    // Default for pages not matched below; each known page replaces it with the currently
    // displayed child before switching.
    previousView = VIEW_MAP;
    
    // Show logo on Action Bar as default 
    mapTitleImage.setVisibility(ImageView.VISIBLE);
    mapTitleText.setVisibility(TextView.GONE);

    hideKeyBoard();
    
    if (page == VIEW_DETAILS) {
      // hides map logo on action bar but displays name
      mapTitleImage.setVisibility(ImageView.GONE);
      mapTitleText.setVisibility(TextView.VISIBLE);

      // The map notification bar would overlap the details page, so it is hidden and
      // tooManyHotspots remembers to show it again on back.
      if (hotspotNotificationTextLayout.getVisibility() == View.VISIBLE) {
        tooManyHotspots = true;
        hotspotNotificationTextLayout.setVisibility(View.GONE);
      }
      previousView = viewFlipper.getDisplayedChild();
      
      // Track hotspot details
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackHotspotDetails(currentHotspot.getName());
    } else if (page == VIEW_LIST) {
      // Track hotspot list
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackHotspotsList();
      previousView = viewFlipper.getDisplayedChild();
      prepareHotspotMapListWidgets(false);
    } else if (page == VIEW_MAP) {
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackHotspotsList();
      previousView = viewFlipper.getDisplayedChild();
      prepareHotspotMapListWidgets(true);
    } else if (page == VIEW_LIST_NO_SEARCH_RESULT) {
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackHotspotsList();
      previousView = viewFlipper.getDisplayedChild();
      prepareHotspotMapListWidgets(false);
    } else if (page == VIEW_LIST_EMPTY_LIST) {
      // Track hotspot list
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackHotspotsList();
      prepareHotspotMapListWidgets(false);
      // Same bookkeeping as the other list pages; the order of these two calls does not matter
      // since neither changes the displayed child.
      previousView = viewFlipper.getDisplayedChild();
    }

    // Also get the current position of the hotspot list
    if (viewFlipper.getDisplayedChild() == VIEW_LIST && hotspotListView != null) {
      currentListPosition = hotspotListView.getFirstVisiblePosition();
    }
    // Page values are child indices, so the constants above must match the flipper's layout order.
    viewFlipper.setDisplayedChild(page);
  }

  /**
   * Avoids reloading the map page, and its analytics tracking, when it is already showing.
   */
  private void showMapView() {
    int page = viewFlipper.getDisplayedChild();
    if (page != VIEW_MAP) {
      loadPage(VIEW_MAP);
    }
  }

  @Override
  public void onBackPressed() {

    // From the map the activity closes; from any list page it goes to the map; from details it
    // returns to the page it came from.
    int page = viewFlipper.getDisplayedChild();

    if (page == VIEW_MAP) {
      super.onBackPressed();
    } else if (page == VIEW_LIST || page == VIEW_LIST_NO_SEARCH_RESULT
        || page == VIEW_LIST_EMPTY_LIST) {
      // Go back to the map view
      onMapClick(null);
    } else if (page == VIEW_DETAILS) {
      // Returns to previous view
      loadPage(previousView);
      // Restores the notification that loadPage hid when the details page opened.
      if (tooManyHotspots) {
        hotspotNotificationTextLayout.setVisibility(View.VISIBLE);
        tooManyHotspots = false;
      }
    }
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  @Override
  public boolean onBalloonTap(HotspotItem item) {
    L.d(TAG, "onBalloonTap item: %s", item);
    // Get hotspot data from HotspotBalloonView
    String hotspotId = Long.toString(item.getHotspot().getVenueId());
    return showHotspotDetails(hotspotId);
  }

  /**
   * Loads one venue from the database by id, fills the details page from it and switches to that
   * page; returns false without switching when the id does not parse, the read fails or the row no
   * longer exists.
   */
  private boolean showHotspotDetails(String hotspotId) {
    try {
      // The id is parsed with Integer.valueOf, so a venue id above 2147483647 ends in the
      // NumberFormatException branch instead of querying.
      currentHotspot = dbHelper.getHotspotDao().queryForId(Integer.valueOf(hotspotId));
      if (currentHotspot != null) {
        prepareHotspotDetailsWidgets();

        titleView.setText(currentHotspot.getName());
        venueTypeName.setText(currentHotspot.getVenueCategoryType().getNameResourceId());
        venueTypeName.setCompoundDrawablesWithIntrinsicBounds(currentHotspot.getVenueCategoryType()
            .getImageResourceId(), 0, 0, 0);

        PhoneNumberParser phoneNumberParser = PhoneNumberParser.getInstance();
        Phonenumber.PhoneNumber phoneNumber =
            phoneNumberParser.parseNumberAndCountryName(currentHotspot.getPhoneNumber(),
                currentHotspot.getCountry());
        // When the number cannot be parsed the call button is hidden and phoneNumberUri is
        // cleared, so onPhoneClick then does nothing.
        if (phoneNumber == null) {
          phoneNumberButton.setVisibility(Button.GONE);
          phoneNumberUri = null;

          // Round all corners
          hotspotAddressButton.setBackgroundDrawable(getResources().getDrawable(
              R.drawable.roundrect_white_single));
        } else {
          phoneNumberButton.setVisibility(Button.VISIBLE);

          // Set button text
          phoneNumberButton.setText(phoneNumberParser.getDisplayNumber(phoneNumber));

          // Update Uri
          phoneNumberUri = phoneNumberParser.getTelUri(phoneNumber);

          // Round only bottom corners
          hotspotAddressButton.setBackgroundDrawable(getResources().getDrawable(
              R.drawable.roundrect_white_bottom));
        }
        // Address text is built from the venue record regardless of whether a phone number exists.
        hotspotAddressButton.setText(UIUtils.buildAddressString(currentHotspot));

      } else {
        // such failure is generally caused when hotspotId is invalid or item was removed from the database
        String msg = getString(R.string.hotspot_update_hotspot_removed_warning);
        Toast.makeText(HotspotsActivity.this, msg, Toast.LENGTH_SHORT).show();
        // The removed venue may still be highlighted on the map, so its balloon is hidden.
        hideHighlightedHotspots();
        return false;
      }

    } catch (NumberFormatException ex) {
      // Locale.US keeps the error text formatting independent of the device locale.
      String errorName = String.format(Locale.US, "failed to parse hotspot ID '%s' as integer", hotspotId);
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackError(OmnitureAnalytics.SECTION_HOTSPOTS, errorName);
      return false;
    } catch (SQLException ex) {
      String errorName = String.format(Locale.US, "failed to read hotspot '%s' from database", hotspotId);
      UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackError(OmnitureAnalytics.SECTION_HOTSPOTS, errorName);
      return false;
    }

    // Reached only after the details widgets are filled, so the details page never opens with
    // stale content.
    loadPage(VIEW_DETAILS);
    return true;
  }

  /**
   * Looks up the shared search and navigation widgets on first use, makes the search bars visible,
   * and shows whichever of the map or list button leads away from the page being prepared.
   */
  private void prepareHotspotMapListWidgets(boolean prepareMap) {

    if (hotspotAddressButton == null) {
      hotspotAddressButton = (Button) findViewById(R.id.hotspots_details_search_button);
    }

    if (phoneNumberButton == null) {
      phoneNumberButton = (Button) findViewById(R.id.call_button);
    }

    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.hotspot_title);
    }

    if (venueTypeName == null) {
      venueTypeName = (TextView) findViewById(R.id.hotspot_category_name);
    }

    if (hotspotTopBarSeparator == null) {
      hotspotTopBarSeparator = findViewById(R.id.hotspot_top_bar_separator);
    }

    if (hotspotEditBar == null) {
      hotspotEditBar = (RelativeLayout) findViewById(R.id.hotspot_edit_bar);
    }

    if (hotspotEditBarSeparator == null) {
      hotspotEditBarSeparator = findViewById(R.id.hotspot_edit_bar_separator);
    }

    if (hotspotLocationBar == null) {
      hotspotLocationBar = (LinearLayout) findViewById(R.id.hotspot_location_bar);
    }

    if (locationButton == null) {
      locationButton = (Button) findViewById(R.id.hotspot_map_location_button);
      // The location button is enabled only when it is first looked up; later enabling and
      // disabling is left to updateCurrentLocationButtons.
      locationButton.setEnabled(true);
    }

    // Repopulate elements
    hotspotTopBarSeparator.setVisibility(View.VISIBLE);
    hotspotEditBar.setVisibility(View.VISIBLE);
    hotspotEditBarSeparator.setVisibility(View.VISIBLE);
    hotspotLocationBar.setVisibility(LinearLayout.VISIBLE);
    locationButton.setVisibility(Button.VISIBLE);

    // On the map page only the list button is offered, and on list pages only the map button.
    if (prepareMap) {
      mapButton.setVisibility(Button.GONE);
      listButton.setVisibility(Button.VISIBLE);
    } else {
      mapButton.setVisibility(Button.VISIBLE);
      listButton.setVisibility(Button.GONE);
    }
  }
  // Prepares widgets for Hotspot Details page
  private void prepareHotspotDetailsWidgets() {

    // Same lazy lookups as prepareHotspotMapListWidgets, so either method may run first and both
    // leave these fields set.
    if (hotspotAddressButton == null) {
      hotspotAddressButton = (Button) findViewById(R.id.hotspots_details_search_button);
    }

    if (phoneNumberButton == null) {
      phoneNumberButton = (Button) findViewById(R.id.call_button);
    }

    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.hotspot_title);
    }

    if (venueTypeName == null) {
      venueTypeName = (TextView) findViewById(R.id.hotspot_category_name);
    }

    if (hotspotTopBarSeparator == null) {
      hotspotTopBarSeparator = findViewById(R.id.hotspot_top_bar_separator);
    }

    if (hotspotEditBar == null) {
      hotspotEditBar = (RelativeLayout) findViewById(R.id.hotspot_edit_bar);
    }

    if (hotspotEditBarSeparator == null) {
      hotspotEditBarSeparator = findViewById(R.id.hotspot_edit_bar_separator);
    }

    if (hotspotLocationBar == null) {
      hotspotLocationBar = (LinearLayout) findViewById(R.id.hotspot_location_bar);
    }

    if (locationButton == null) {
      locationButton = (Button) findViewById(R.id.hotspot_map_location_button);
      locationButton.setEnabled(true);
    }

    // Hide the search bars and buttons
    hotspotTopBarSeparator.setVisibility(View.GONE);
    // On the details page every search bar and navigation button is hidden, including the map and
    // list buttons.
    hotspotEditBar.setVisibility(View.GONE);
    hotspotEditBarSeparator.setVisibility(View.GONE);
    hotspotLocationBar.setVisibility(LinearLayout.GONE);
    mapButton.setVisibility(Button.GONE);
    listButton.setVisibility(Button.GONE);
    locationButton.setVisibility(Button.GONE);
  }

  @Override
  public void onMapMoved(MapViewRegion mapViewRegion) {
    // Stored even when the refresh is skipped, so the refresh on finger release queries the latest
    // region.
    lastMapViewRegion = mapViewRegion;

    // Make sure this is not override by touch events
    if (!touchPointerDown) {
      // While a user location search is active the nearest-first search refresh runs; otherwise
      // the plain bounding-box refresh does.
      L.v(TAG, "Refreshing the map");
      if (locationSearchByUser) {
        refreshMapByUserSearch();
      } else {
        refreshMap();
      }
    }
  }

  /**
   * Geocodes searchString on a background thread, then on the UI thread either recentres on the
   * single match, offers a choice of several matches, or reports no result or no connectivity.
   */
  public void doLocationSearch() {
    new AsyncTask<Void, Void, List<Address>>() {
      private String locationSearchString;
      private ProgressDialog progressDialog;
      // set when the geocoder could not read the server response
      boolean internetProblem = false;

      @Override
      protected void onPreExecute() {
        // Copied on the UI thread before the background work starts, so later edits to
        // searchString do not change the running search or its messages.
        locationSearchString = searchString;
        String progressMessage = getString(R.string.map_searching_dialog, searchString);
        // Indeterminate progress dialog with an empty title; dismissed in onPostExecute.
        progressDialog = ProgressDialog.show(context, "", progressMessage, true);
        UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackSearchQuery(locationSearchString);
      }

      @Override
      protected List<Address> doInBackground(Void... params) {
        List<Address> addresses;
        try {
          // The four bounds are passed to the Geocoder as lower-left latitude, lower-left
          // longitude, upper-right latitude and upper-right longitude, so the helper's array must
          // use that order.
          Geocoder geocoder = new Geocoder(context, Locale.UK);
          double[] bounds = SearchContextHelper.getInstance(context).getRequestedSearchBounds();
          addresses = geocoder.getFromLocationName(locationSearchString, MAX_LOCATION_RESULTS,
              bounds[0], bounds[1], bounds[2], bounds[3]);
        } catch (IOException ex) {
          // Only this specific server-parse failure is treated as a connectivity problem; any
          // other IOException just yields no results.
          if (ex.getMessage().contains("Unable to parse response from server")) {
            internetProblem = true;
          }
          addresses = null;
        }
        return addresses;
      }

      // true (once) if no results came back because of a connectivity problem
      boolean isInternetFailure(List<Address> results) {
        // Reports a connectivity failure only when there are no results and the flag was set, and
        // clears the flag so it is reported once.
        if ((results == null || results.size() == 0) && internetProblem) {
          internetProblem = false;
          return true;
        }
        return false;
      }

      @Override
      protected void onPostExecute(List<Address> results) {
        L.d(TAG, "onLocationSearch.onPostExecute result: %s", results);
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        if (isInternetFailure(results)) {
          showNoConnectivityMsg();
        } else {
          // Runs before locationSearchByUser is set, so this refresh is still the plain
          // bounding-box refresh of the current view.
          refreshSearchResults();
          locationSearchByUser = true;
          // Geocoder results are filtered through MapUtils.toUkAddresses and only those remaining
          // decide the branch below: none, exactly one, or several.
          List<Address> ukResults = MapUtils.toUkAddresses(results);
          if (ukResults.size() == 0) {
            showNoSearchResultMsg(locationSearchString);
          } else if (ukResults.size() == 1) {
            // With a single match the map recentres directly and checkIfEnoughResultsOnMap runs
            // while the user-search flag is still set, so its refreshes use the nearest-first
            // mode.
            gotoAddress(ukResults.get(0));
            checkIfEnoughResultsOnMap();
            locationSearchByUser = false;
          } else {
            // With several matches the flag stays set until the user picks one or cancels the
            // selector dialog.
            showMultiAddressSelector(ukResults);
          }
        }
      }
    }.execute((Void[]) null);
  }
  
  /**
   * Repeats the user-search refresh so that the zoom-out in refreshMapByUserSearch can bring
   * enough hotspots into view, then returns to normal refreshes and updates the list and the
   * empty-result message.
   */
  private void checkIfEnoughResultsOnMap() {
    markerCountOnMap = 0;
    // Loops at most zoomOutAttempt times; each pass waits 200 ms, then refreshes, which recounts
    // markers into markerCountOnMap and may zoom out again.
    int attempt = 0;
    // Try three times to zoom out
    while (markerCountOnMap < UIUtils.getHotspotsLimitForAutoZoomOut() &&
        attempt < zoomOutAttempt) {
      try {
        Thread.sleep(200);
        attempt++;
      } catch (InterruptedException ex) {
      }
      // Goes through refreshMap(GeoPoint) and onMapMoved, so it only counts markers while
      // locationSearchByUser is still true.
      refreshSearchResults();
    }

    // From here map moves use the plain bounding-box refresh again.
    locationSearchByUser = false;
    refreshSearchResults();
    // Check if results can be shown in the list view
    if (this.isUserOnListView()) {
      loadUpdatedListView();
    }

    // check if no hotspot found in the search
    if (markerCountSearchByUser == 0) {
      // markerCountSearchByUser still holds the count from the last user-search refresh in the
      // loop.
      hotspotNotificationText.setText(R.string.map_no_hotspot_result);
      hotspotNotificationTextLayout.setVisibility(View.VISIBLE);
      // If no markers available then load List view with advertising text
      if (isUserOnListView()) {
        loadPage(VIEW_LIST_EMPTY_LIST);
      }
    }
  }
  
  /**
   * Plain refresh for the last stored region: queries the hotspots inside it, switches to a
   * nearest-first query when there are too many, replaces hotspotCursor, updates the notification
   * bars and the list, and gives the cursor to the overlay. Does nothing while a user location
   * search is active.
   */
  private void refreshMap() {
    if (!locationSearchByUser) {
      boolean filteredQuery = false;
      // Set the hotspot overlay
      mapOverlay.setHotspotCursor(null);
      
      // The overlay is detached from its cursor first, since closeCursors below may close the
      // cursor it was drawing from; with no region yet stored it is left with no cursor.
      if (lastMapViewRegion != null) {
        // Reload hotspots within the visible map region
        String[] bounds = lastMapViewRegion.getBoundsForQuery();
        // A null cursor from the provider counts as zero hotspots.
        Cursor newCursor = hotspotProviderManagedQuery(HotspotSearchParams.BOUNDING_BOX_SEARCH, bounds, null);
        int markerCount = (newCursor == null) ? 0 : newCursor.getCount();

        // If there are too many hotspots, only show the ones nearest to the centre
        if (markerCount >= UIUtils.getHotspotsLimitForFilteredSeach(this)) {
          // At or above the limit from UIUtils the query is repeated with the distance sort order,
          // which keeps only the nearest 50 to the centre, and filteredQuery marks that the
          // notification should say so.
          String sortOrder = getSortQueryParameter();
          L.d(TAG, "sortOrder=" + sortOrder);

          if (newCursor != null) {
            // The first cursor is closed before being replaced, since only the sorted one is kept.
            newCursor.close();
          }
          newCursor = hotspotProviderManagedQuery(HotspotSearchParams.BOUNDING_BOX_SEARCH, bounds, sortOrder);

          markerCount = (newCursor == null) ? 0 : newCursor.getCount();
          filteredQuery = true;
        }

        L.v(TAG, "got %d hotspots for bounding box: %s", markerCount, bounds);
        // The list below is built on the new cursor, so it takes the old one's place first.
        closeCursors();
        hotspotCursor = newCursor;

        // No hotspots: the map shows the no-result message and a visible list page switches to the
        // empty-list page.
        if (markerCount == 0) {
          hotspotNotificationText.setText(R.string.map_no_hotspot_result);
          hotspotNotificationTextLayout.setVisibility(View.VISIBLE);
          // If no markers available then load List view with advertising text
          if (isUserOnListView()) {
            loadPage(VIEW_LIST_EMPTY_LIST);
          }
        } else {

          // A filtered result shows the too-many notice on whichever page the user is on and hides
          // the other one; an unfiltered result hides both.
          if (filteredQuery) {
            if (isUserOnListView()) {
              hotspotListNotificationTextLayout.setVisibility(View.VISIBLE);
              hotspotNotificationTextLayout.setVisibility(View.GONE);
            } else {
              hotspotNotificationText.setText(R.string.map_too_many_hotspots);
              hotspotListNotificationTextLayout.setVisibility(View.GONE);
              hotspotNotificationTextLayout.setVisibility(View.VISIBLE);
            }
          } else {
            hotspotNotificationTextLayout.setVisibility(View.GONE);
            hotspotListNotificationTextLayout.setVisibility(View.GONE);
          }

          // Check if results can be shown in the list view
          if (isUserOnListView()) {
            // The list adapter is rebuilt on the new hotspotCursor before the list page is shown.
            updateListResult();
            loadPage(VIEW_LIST);
          }
        }

        // Attribute cursor to hotspot overlay
        mapOverlay.setHotspotCursor(newCursor);

        // Highlighting needs a cursor to find the venue in, so the pending id is kept for a later
        // refresh when the query failed.
        if (hotspotIdToSelect != null && newCursor != null) {
          mapOverlay.highlightHotspot(hotspotIdToSelect);
          hotspotIdToSelect = null;
        }
      }
    }
  }

  /** Orders hotspots by squared distance from the map centre, keeping the nearest 50 */
  private String getSortQueryParameter() {
    // Builds a SQL ordering by squared distance in E6 units, followed by a row limit. With a
    // centre of 1000000, 2000000 it yields (1000000-latitudeE6)
    // *(1000000-latitudeE6)+(2000000-longitudeE6) *(2000000-longitudeE6) LIMIT 50.
    String sortOrder =
        "(" + String.valueOf(lastMapViewRegion.getCenter().getLatitudeE6())
            + "-latitudeE6) *" + "(" + String.valueOf(lastMapViewRegion.getCenter().getLatitudeE6())
            + "-latitudeE6)+" + "(" + String.valueOf(lastMapViewRegion.getCenter().getLongitudeE6())
            + "-longitudeE6) *" + "(" + String.valueOf(lastMapViewRegion.getCenter().getLongitudeE6())
            + "-longitudeE6) " + "LIMIT 50";
    return sortOrder;
  }

  /**
   * Refresh used during a user location search: always queries nearest-first, records the count
   * for checkIfEnoughResultsOnMap, and then either hides the markers when they would be too dense,
   * zooms out when there are too few, or shows them normally.
   */
  private void refreshMapByUserSearch() {
    markerCountSearchByUser = 0;
    if (lastMapViewRegion != null) {
      String[] bounds = lastMapViewRegion.getBoundsForQuery();
      String sortOrder = getSortQueryParameter();
      L.d(TAG, "sortOrder=" + sortOrder);
      Cursor newCursor =
          hotspotProviderManagedQuery(HotspotSearchParams.BOUNDING_BOX_SEARCH, bounds, sortOrder);

      // A null cursor counts as zero, which falls through to the zoom-out branch below.
      markerCountSearchByUser = (newCursor == null) ? 0 : newCursor.getCount();

      // Shared with checkIfEnoughResultsOnMap, which reads it to decide whether to keep zooming
      // out.
      markerCountOnMap = markerCountSearchByUser;
      // The list below is built on the new cursor, so it takes the old one's place first.
      closeCursors();
      hotspotCursor = newCursor;

      // Calculate area of the map
      float areaMapOccupied = mapView.getWidth() / displayDensity * (mapView.getHeight() / displayDensity);
      // If one marker covers less than the area specified need to show message to user to zoom in
      if (markerCountSearchByUser > 0
          && areaMapOccupied / markerCountSearchByUser < MIN_DP_PIXELS_PER_MARKER) {
        // Too many hotspots to display on the map
        // make cursor null as it is not required
        if (newCursor != null) {
          // Reached when each marker would get less than MIN_DP_PIXELS_PER_MARKER dp squared of
          // map; the cursor is closed and dropped, so the overlay receives null and shows no
          // markers.
          newCursor.close();
          newCursor = null;
          hotspotCursor = null;
        }
        hotspotNotificationText.setText(R.string.map_too_many_hotspots);
        hotspotNotificationTextLayout.setVisibility(View.VISIBLE);
        // hides info window view
        mapOverlay.hideHighlightedHotspot();
        // for list too
        if (isUserOnListView()) {
          loadPage(VIEW_LIST_EMPTY_LIST);
        }

      } else if (markerCountSearchByUser < UIUtils.getHotspotsLimitForAutoZoomOut()) {

        // Fewer hotspots than the auto zoom-out limit, including zero, widens the map by one zoom
        // level; the new count comes from the next refresh.
        mapView.getController().zoomOut();

        if (isUserOnListView()) {
          updateListResult();
        }
      } else {
        // Enough hotspots at an acceptable density, so any earlier notice is hidden.
        hotspotNotificationTextLayout.setVisibility(View.GONE);
        if (isUserOnListView()) {
          updateListResult();
        }
      }

      // May be null here when the density branch dropped the cursor or the query failed.
      mapOverlay.setHotspotCursor(newCursor);

      if (hotspotIdToSelect != null && newCursor != null) {
        mapOverlay.highlightHotspot(hotspotIdToSelect);
        hotspotIdToSelect = null;
      }
    }
  }

  /**
   * Shows the network error popup and records the same error title with analytics under the search
   * section.
   */
  private void showNoConnectivityMsg() {
    UIUtils.showMessagePopup(HotspotsActivity.this,
        getResources().getString(R.string.error_network_unavailable_title),
        getResources().getString(R.string.error_network_unavailable_body));
    String errorName = getResources().getString(R.string.error_network_unavailable_title);
    UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackError(OmnitureAnalytics.SECTION_SEARCH, errorName);
  }

  /**
   * Ends the user-search mode and tells the user, as the empty-search page on a list page or as a
   * toast on the map; on the details page nothing is shown.
   */
  private void showNoSearchResultMsg(String locationSearchString) {

    String errorName = getResources().getString(R.string.map_no_results);
    UIUtils.getOmnitureAnalytics(HotspotsActivity.this).trackError(OmnitureAnalytics.SECTION_SEARCH, errorName + " for " + locationSearchString);
    // Clearing the flag returns later map moves to the plain bounding-box refresh.
    locationSearchByUser = false;

    // Check if results can be shown in the list view
    if (isUserOnListView()) {
      loadPage(VIEW_LIST_NO_SEARCH_RESULT);
    } else if (viewFlipper.getDisplayedChild() == VIEW_MAP) {
      Toast.makeText(context, R.string.map_no_results, Toast.LENGTH_LONG).show();
    }
  }

  /** Displays the multi-address selector in a dialog */
  private void showMultiAddressSelector(final List<Address> ukResults) {
    // The translucent, title-less theme lets the dialog show only the address list layout.
    final Dialog multiAddressDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    // Size the dialog to its content
    WindowManager.LayoutParams params = multiAddressDialog.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Set gravity to center of the screen
    params.gravity = Gravity.CENTER;
    // Attributes are written back to the window so the wrap-content size and centre gravity take
    // effect.
    multiAddressDialog.getWindow().setAttributes(params);
    // Now set content view
    View addressDialogView = inflater.inflate(R.layout.hotspots_multi_address_dialog, null);
    ListView addressList =
        (ListView) addressDialogView.findViewById(R.id.hotspots_multi_address_dialog_item_list);
    // A transparent cache colour hint keeps the list background see-through while scrolling over
    // the translucent dialog.
    addressList.setCacheColorHint(Color.TRANSPARENT);

    // AddressArrayAdapter casts this list to ArrayList, so MapUtils.getFormattedAddressList must
    // return one.
    addressList.setAdapter(new AddressArrayAdapter(context, R.id.hotspots_multi_address_dialog_item,
        MapUtils.getFormattedAddressList(ukResults)));
    multiAddressDialog.setContentView(addressDialogView);

    addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first so the map movement below is visible.
        multiAddressDialog.dismiss();
        // Check if results can be shown in the list view and load it.
        if (isUserOnListView()) {
          loadPage(VIEW_LIST);
        }
        // The row position indexes ukResults directly, so the formatted list must keep the same
        // order and length as ukResults.
        gotoAddress(ukResults.get(position));
        // Zoom out if there are not enough hotspots around the address
        checkIfEnoughResultsOnMap();
      }
    });

    // Dismissed without a choice, later map moves go back to the plain bounding-box refresh.
    multiAddressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Dismissed without a choice, later map moves go back to the plain bounding-box refresh.
        locationSearchByUser = false;
      }
    });
    multiAddressDialog.show();
  }

  /** @return true if current view is list view, false otherwise */
  private boolean isUserOnListView() {
    // Counts all three list pages, including the no-result and empty-list pages, as the list view.
    return VIEW_LIST == viewFlipper.getDisplayedChild() || VIEW_LIST_NO_SEARCH_RESULT ==
        viewFlipper.getDisplayedChild() || VIEW_LIST_EMPTY_LIST == viewFlipper.getDisplayedChild();
  }

  /**
   * Centres the map on the address at the fixed hotspot zoom level; on a list page it also
   * refreshes around that point and rebuilds the list sorted from it.
   */
  private void gotoAddress(Address address) {
    int latE6 = MapUtils.toE6(address.getLatitude());
    int lonE6 = MapUtils.toE6(address.getLongitude());
    GeoPoint gp = new GeoPoint(latE6, lonE6);
    // Zoom is set before the centre, so the point is placed at the final zoom level.
    mapView.getController().setZoom(HOTSPOT_MAP_ZOOM_LEVEL);
    mapView.getController().setCenter(gp);
    
    if (isUserOnListView()) {
      // only in case we are on list view, we need to refresh map
      refreshMap(gp);
      updateListResult(gp);
    }
  }
  
  //Show current phone location on map
  private void showBestPossibleLocationOnMap() {
    // Only at the start of an app session
    if (!getSkyCloudApplication().isAppSessionValid()) {
      // Marks the session as started, so this centring happens once per application session.
      getSkyCloudApplication().setAppSession(true);
      if (isUserLocationAvailable()) {
        showUserLocationOnMap();
      } else {
        // last know is unavailable hence showing UK map
        showUkOnMap();
      }
    }
  }

  // Shows entire UK on Map
  private void showUkOnMap() {
    // GeoPoint takes microdegrees; the map animates to this first point and then showLocationOnMap
    // recentres on a second point at the zoom level UIUtils supplies.
    int latE6 = Double.valueOf(5.5e7).intValue();
    int lonE6 = Double.valueOf(-3.5e6).intValue();
    GeoPoint gp = new GeoPoint(latE6, lonE6);
    mapView.getController().animateTo(gp);
    showLocationOnMap(Double.valueOf(5.5366655e7).intValue(),
        Double.valueOf(-4.482414e6).intValue(),
        UIUtils.getZoomLevel(HotspotsActivity.this));
  }
  
  /*
   * Perform a venue search.
   */
  public void doVenueSearch() {
    // searchString and locationSearch were already set by the editor action, so the refresh's
    // query adds the venue text to the bounding box.
    refreshSearchResults();
    // Only the plain list page is rebuilt, not the no-result or empty-list pages.
    if (viewFlipper.getDisplayedChild() == VIEW_LIST) {
      updateListResult();
    }
  }
  
  private void refreshSearchResults() {
      // Uses the current map centre, so the region is the one now visible.
      refreshMap(mapView.getMapCenter());
  }

  private void refreshMap(GeoPoint gp) {
      // Builds a region of the current latitude and longitude span around the given point, which
      // may differ from the map centre while an animation is still running.
      MapViewRegion mapViewRegion = new MapViewRegion(
              gp, mapView.getLatitudeSpan(),
              mapView.getLongitudeSpan()
      );
      // Going through onMapMoved applies the same touch guard and user-search choice as a real map
      // move.
      onMapMoved(mapViewRegion);
      mapView.invalidate();
  }

  /* ******************** LocationListener ********************* */

  @Override
  public void onLocationChanged(final Location location) {
    L.d(TAG, "onLocationChanged: %s", location);
    // The latest fix is kept for centring and for enabling the location button; a null fix
    // disables it again.
    lastLocation = location;
    updateCurrentLocationButtons();
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    L.d(TAG, "onStatusChanged: %s, %s, %s", provider, status, extras);
  }

  @Override
  public void onProviderEnabled(String provider) {
    L.d(TAG, "onProviderEnabled: %s", provider);
    // Enabling or disabling a provider changes whether the location button should be usable.
    updateCurrentLocationButtons();
  }

  @Override
  public void onProviderDisabled(String provider) {
    L.d(TAG, "onProviderDisabled: %s", provider);
    updateCurrentLocationButtons();
  }

  
  /**
   * The location button is disabled only while some provider is enabled but no fix has arrived
   * yet; it stays enabled when all providers are off so that a tap can bring up the warning
   * dialog.
   */
  public void updateCurrentLocationButtons() {

    // Populate the location button on the map
    if (mapLocationButton == null) {
      mapLocationButton = (Button) findViewById(R.id.hotspot_map_location_button);
    }

    // If user location is not available and network location providers available
    if (locationManager.hasEnabledLocationProviders() && !isUserLocationAvailable()) {
      // Disable current location button
      mapLocationButton.setEnabled(false);
    } else {
      // Enable current location button
      mapLocationButton.setEnabled(true);
    }
  }

  /**
   * Prompts for location settings when no fix is known and every provider is off, and otherwise
   * centres on the last fix when there is one.
   */
  public void onMapLocationClick(View v) {
    L.d(TAG, "onMapLocationClick: %s", v);
    // If location providers are off, show the GPS warning dialog
    checkGPSSettingAndPromptUser(DIALOG_GPS_WARNING);
    // Reloading the list page resets its widgets and bookkeeping before the location refresh
    // updates the list.
    if (isUserOnListView()) {
      loadPage(VIEW_LIST);
    }
    if (isUserLocationAvailable()) {
      showUserLocationOnMap();
    }
  }

  private void showUserLocationOnMap() {

    int latE6 = MapUtils.toE6(lastLocation.getLatitude());
    int lonE6 = MapUtils.toE6(lastLocation.getLongitude());
    // Requires lastLocation to be non-null, which callers check first.
    GeoPoint gp = showLocationOnMap(latE6, lonE6, HOTSPOT_MAP_ZOOM_LEVEL);

    mapView.getController().setZoom(HOTSPOT_MAP_ZOOM_LEVEL);

    // The refresh and list update use the user's location directly instead of waiting for the
    // animated map centre.
    refreshMap(gp);
    // updates the list as well
    updateListResult(gp);
  }

  /**
   * Sets zoom and centre at once and also starts an animation to the same point; returns the point
   * so callers can refresh around it.
   */
  private GeoPoint showLocationOnMap(int latE6, int lonE6, int zoomLevel) {
    GeoPoint gp = new GeoPoint(latE6, lonE6);
    mapView.getController().setZoom(zoomLevel);
    mapView.getController().setCenter(gp);
    mapView.getController().animateTo(gp);
    mapView.getMapCenter();
    return gp;
  }
  
  private boolean isUserLocationAvailable() {
    // Only a fix received through onLocationChanged counts; no last known location is read here.
    return lastLocation != null;
  }

  /**
   * Moves a too-many notice from the map bar to the list bar, then opens the list unless the map
   * shows the no-hotspot message, in which case the empty-list page opens instead.
   */
  public void onListClick(View v) {
    L.d(TAG, "onListClick: %s", v);

    boolean listRequestAllowed = false;

    // The notice is recognised by comparing the displayed text with the string resource, so both
    // must come from the same resource.
    if (hotspotNotificationTextLayout.getVisibility() == View.VISIBLE
        && hotspotNotificationText.getText().toString()
            .equals(getResources().getString(R.string.map_too_many_hotspots))) {

      hotspotListNotificationTextLayout.setVisibility(View.VISIBLE);
      hotspotNotificationTextLayout.setVisibility(View.GONE);

    }

    // Check if there are no hotspots available then do not show list of hotspots
    // i.e. block user to reach the list page
    if (hotspotNotificationTextLayout.getVisibility() == View.VISIBLE
        && hotspotNotificationText.getText().toString()
            .equals(getResources().getString(R.string.map_no_hotspot_result))) {

      // After the move above, the map bar can only still be visible with the no-hotspot text,
      // which blocks the normal list.
      hotspotListNotificationTextLayout.setVisibility(View.GONE);
      listRequestAllowed = false;
    } else {
      listRequestAllowed = true;
    }

    if (listRequestAllowed) {
      loadUpdatedListView();
    } else {
      // navigate to the empty page
      loadPage(VIEW_LIST_EMPTY_LIST);
    }

    // Update the current location button
    updateCurrentLocationButtons();
  }

  /**
   * The adapter is rebuilt from the current cursor before the page switches, so the list never
   * shows stale rows.
   */
  private void loadUpdatedListView() {
    updateListResult();
    loadPage(VIEW_LIST);
  }
  
  private void updateListResult() {
    updateListResult(mapView.getMapCenter());
  }
  
  /**
   * Wraps hotspotCursor in a new adapter and sorts it by distance from the given point, converted
   * from microdegrees into a Location; with a null cursor the list shows its empty view.
   */
  private void updateListResult(GeoPoint gp) {
    
    HotspotSearchResultsAdapter adapter = new HotspotSearchResultsAdapter(this, hotspotCursor);
    if (adapter != null) {
        // Create an empty location object and populate with map view info
        Location locationCentre = new Location(LocationManager.GPS_PROVIDER);
        locationCentre.setLatitude(MapUtils.fromE6(gp.getLatitudeE6()));
        locationCentre.setLongitude(MapUtils.fromE6(gp.getLongitudeE6()));
        adapter.sortForNearestHotspotsTo(locationCentre);
    }
    if (hotspotCursor != null && hotspotCursor.getCount() != 0) {
    }
    // Replacing the adapter resets the scroll position; onResume restores the saved one.
    hotspotListView.setAdapter(adapter);
  }

  /**
   * Moves a too-many notice from the list bar back to the map bar before switching to the map, the
   * reverse of onListClick.
   */
  public void onMapClick(View v) {
    
    // If there are too many hotspots set message accordingly
    if (hotspotListNotificationTextLayout.getVisibility() == View.VISIBLE
        && hotspotListNotificationText.getText().toString()
            .equals(getResources().getString(R.string.map_too_many_hotspots))) {

      hotspotListNotificationTextLayout.setVisibility(View.GONE);
      hotspotNotificationText.setText(R.string.map_too_many_hotspots);
      hotspotNotificationTextLayout.setVisibility(View.VISIBLE);
    }
    loadPage(VIEW_MAP);
  }

  /**
   * Clears the search text and its cursors, then refreshes the current area with no venue filter.
   */
  public void onMapSearchCancelClick(View view) {
    L.d(TAG, "onMapSearchCancelClick: %s", view);
    // Clear out search parameters
    mapSearchEditText.clearComposingText();
    mapSearchEditText.setText(null);

    // Clear out cursors
    closeCursors();

    // With searchString null, hotspotProviderManagedQuery falls back to the plain bounding-box
    // search.
    searchString = null;

    // Reload the map view
    refreshSearchResults();
    // Rebuilds the list on the cursor the refresh above just stored.
    updateListResult();

  }
  
  /**
   * Closes both cursors and nulls the fields, so a second call is harmless and later code sees no
   * closed cursor.
   */
  private void closeCursors() {
    if (hotspotCursor != null) {
      hotspotCursor.close();
      hotspotCursor = null;
    }
    if (hotspotSearchCursor != null) {
      hotspotSearchCursor.close();
      hotspotSearchCursor = null;
    }
  }

  protected float getDisplayDensity() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // A density of 0 is replaced by 1, so the dp area calculation in refreshMapByUserSearch never
    // divides by zero.
    return (metrics.density == 0) ? 1f : metrics.density;
  }

  /**
   * The two toggles act as a pair: checking one unchecks the other, and the hint tells the user
   * which search the action key will run.
   */
  public void onMapSearchLocationClick(View v) {

    loadMapSearchButtons();

    mapSearchLocationButton.setChecked(true);
    mapSearchVenueButton.setChecked(false);

    mapSearchEditText.setHint(getString(R.string.hotspot_map_hint_location));
  }

  public void onMapSearchVenueClick(View v) {

    loadMapSearchButtons();

    mapSearchVenueButton.setChecked(true);
    mapSearchLocationButton.setChecked(false);

    mapSearchEditText.setHint(getString(R.string.hotspot_map_hint_venue));
  }

  /**
   * The toggles are found on first use, since they may be needed before either click handler has
   * run.
   */
  private void loadMapSearchButtons() {
    if (mapSearchLocationButton == null) {
      mapSearchLocationButton = (ToggleButton) findViewById(R.id.hotspot_map_search_location);
    }
    if (mapSearchVenueButton == null) {
      mapSearchVenueButton = (ToggleButton) findViewById(R.id.hotspot_map_search_venue);
    }
  }


  private TidiedLocationManager getTidiedLocationManager() {
    return getSkyCloudApplication().getLocationManager();
  }

  private SkyCloudApplication getSkyCloudApplication() {
    return ((SkyCloudApplication) getApplication());
  }

  /**
   * Runs the provider query for the given search type, bounds and sort order and returns the
   * cursor, or null on failure. A venue search replaces the type with the text-and-box search and
   * prepends the text, so bounds {a, b, c, d} with text cafe become {cafe, true, a, b, c, d}.
   */
  private Cursor hotspotProviderManagedQuery(HotspotSearchParams searchType, String[] selectionArgs,
      String sortOrder) {

    Cursor cur = null;
    // Applies only to venue searches with text; a location search or cleared search keeps the
    // plain bounding-box query.
    if (!locationSearch && searchString != null) {
      searchType = HotspotSearchParams.TEXT_AND_BOUNDING_BOX_SEARCH;
      selectionArgs = new String[] {searchString, "true", selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3]};
    }
    try {
      // The search type's enum name is passed as the selection string, and the bounds (after the
      // venue text, for a venue search) as its arguments. Any exception becomes a null cursor, which every caller treats as zero results.
      cur = getContentResolver().query(HotspotProvider.getContentUri(this), null,
          searchType.name(), selectionArgs, sortOrder);
    } catch (Exception ex) {
    }

    return cur;
  }

  /**
   * Does nothing until a details page with a parsed phone number has set phoneNumberUri.
   */
  public void onPhoneClick(View v) {

    L.d(TAG, "onPhoneClick");

    if (phoneNumberUri != null) {

      L.d(TAG, "clicked phone button", "hotspotId", Long.toString(currentHotspot.getVenueId()));

      // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
      // user.
      Intent intent = new Intent(Intent.ACTION_DIAL, phoneNumberUri);
      startActivity(intent);
    }
  }

  /**
   * Returns from the details page to the map centred on the current venue, with that venue queued
   * for highlighting.
   */
  public void onLocationClick(View v) {
    L.d(TAG, "onLocationClick");
    int latE6 = MapUtils.toE6(currentHotspot.getLocation().getLatitude());
    int lonE6 = MapUtils.toE6(currentHotspot.getLocation().getLongitude());
    
    // Picked up by the refresh below, which highlights the venue once its cursor is ready.
    hotspotIdToSelect = currentHotspot.getVenueId();
    
    GeoPoint gp = new GeoPoint(latE6, lonE6);
    mapView.getController().animateTo(gp);
    refreshMap(gp);
    updateListResult(gp);
    // The map page is loaded after the refresh and list update, so it shows the new results at
    // once.
    loadPage(VIEW_MAP);
  }

  /**
   * Hands the directions address to whichever app handles a view intent for it.
   */
  public void onFindDirectionClick(View v) {
    L.d(TAG, "onFindDirectionClick");

    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMapDirectionUri()));
    startActivity(mapIntent);
  }

  public void onFacebookClick(View v) {
    L.d(TAG, "onFacebookClick");

    UIUtils.showMessage(this, "Not yet implemented!");

  }

  public void onTwitterClick(View v) {
    L.d(TAG, "onTwitterClick");

    UIUtils.showMessage(this, "Not yet implemented!");
  }

  /**
   * Any title-bar menu choice brings the user back to the map page.
   */
  @Override
  public void menuItemClicked() {
    showMapView();
  }

  @Override
  public void onUserTapOnHotspot(boolean isBalloonVisble) {
    isMapMovedByUserTap.set(isBalloonVisble);
  }

  /**
   * Any touch on the map hides the open balloon; with the touch-end flag set, finger down suspends
   * refreshes and finger up runs one plain refresh.
   */
  @Override
  public void onTapOnMap(MotionEvent event) {

    hideHighlightedHotspots();

    if (REFRESH_MAP_ONLY_ON_TOUCH_END) {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
        touchPointerDown = true;
      } else if (action == MotionEvent.ACTION_UP) {
        // Refreshes here because the map moves that arrived during the gesture skipped their
        // refreshes while touchPointerDown was true.
        touchPointerDown = false;
        if (!locationSearchByUser) {
          refreshMap();
        }
      }
    }
  }

  /**
   * Hides highlighted hotspots (i.e. Balloon in tap window and
   * highlighted dot on the map)
   */
  private void hideHighlightedHotspots() {
    // Hide the info balloon
    if (mapOverlay != null && mapOverlay.isBallonVisible()) {
        mapOverlay.hideHighlightedHotspot();
    }
  }

  /**
   * Builds the map directions address with the current venue as destination and, when one is
   * known, the best last known device location as start.
   */
  private String getMapDirectionUri() {

    String directionUrlDstSrc = "http://maps.google.com/maps?daddr=%f,%f&saddr=%f,%f";
    String directionUrlDst = "http://maps.google.com/maps?daddr=%f,%f";

    Location location = locationManager.getBestLastKnownLocation();

    String directionUrl = "";
    if (location != null) {
      // E6 coordinates are scaled to degrees, so 51234567 becomes 51.234567, and Locale.US keeps a
      // dot as the decimal separator in the address.
      directionUrl =
          String.format(Locale.US, directionUrlDstSrc, currentHotspot.getLatitudeE6() * 1E-6,
              currentHotspot.getLongitudeE6() * 1E-6, location.getLatitude(), location.getLongitude());
      L.d(TAG, "Fine direction: %s", directionUrl);
    } else {
      directionUrl = String.format(Locale.US, directionUrlDst, currentHotspot.getLatitudeE6() * 1E-6,
          currentHotspot.getLongitudeE6() * 1E-6);
      L.d(TAG, "Approx direction: %s", directionUrl);
    }

    return directionUrl;
  }
  
  /**
   * Shows the given warning dialog only when no fix is known and every location provider is off;
   * the check-box variant is further limited to once per application session.
   */
  private void checkGPSSettingAndPromptUser(int dialogType) {
    boolean noProviderAvailable = areAllLocationProvidersOff();
    if (!isUserLocationAvailable() && noProviderAvailable) {
      // GPS/Network state is off
      if (!(dialogType == DIALOG_GPS_WARNING_WITH_CHECKBOX) ||
          !getSkyCloudApplication().isGPSPromptShownToTheUser()) {
        // showDialog creates the dialog through onCreateDialog the first time each id is used and
        // reuses it afterwards.
        showDialog(dialogType);
      }
    }
  }
  
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    switch (id) {
    // Plain warning from the location button, with the ignore check box hidden.
    case DIALOG_GPS_WARNING:// Location tracing disabled
      LayoutInflater factory = LayoutInflater.from(this);
      View dialogView = factory.inflate(R.layout.custom_dialog_with_checkbox, null);

      TextView dialogMessage =
          (TextView) dialogView.findViewById(R.id.custom_dialog_with_checkbox_msg);
      dialogMessage.setText(R.string.hotspots_gps_warning_message);

      prepareIgnoreMessageCheckBox(dialogView, false);
      dialog = createUserMessageAlertDialog(dialogView);
      break;

    case DIALOG_GPS_WARNING_WITH_CHECKBOX:// Location tracing disabled

      LayoutInflater factory1 = LayoutInflater.from(this);
      View dialogView1 = factory1.inflate(R.layout.custom_dialog_with_checkbox, null);

      TextView dialogMessage1 =
          (TextView) dialogView1.findViewById(R.id.custom_dialog_with_checkbox_msg);
      dialogMessage1.setText(R.string.hotspots_gps_warning_message);

      prepareIgnoreMessageCheckBox(dialogView1, true);
      // Recorded when the dialog is built, so checkGPSSettingAndPromptUser does not offer the
      // check-box variant again in this session.
      getSkyCloudApplication().setGPSPromtStatus(true);
      dialog = createUserMessageAlertDialog(dialogView1);
      break;

    default:
      dialog = null;
    }
    return dialog;
  }
  
  /**
   * Shows or hides the ignore check box and saves the user's choice when it changes
   */
  private void prepareIgnoreMessageCheckBox(View dialogView, boolean visibility) {
    // Both dialog variants share one layout; the flag only decides whether the check box is shown
    // and wired.
    CheckBox checkBox =
        (CheckBox) dialogView.findViewById(R.id.custom_dialog_with_checkbox_checkbox);

    if (!visibility) {
      checkBox.setVisibility(View.GONE);
    } else {

      checkBox.setVisibility(View.VISIBLE);
      // Callback method called when user checks
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean checkStatus) {
          // Saved on every change, so unticking the box again re-enables the warning on later
          // resumes.
          saveIgnoreMessageChoicStatus(checkStatus);
        }
      });
    }
  }
  
  /**
   * Creates {@link AlertDialog} containing location warning message to
   * inform the user about disabled location tracing
   * 
   * @param dialogView
   *          the custom dialog with check box
   * @return the custom {@link AlertDialog} object
   */
  private Dialog createUserMessageAlertDialog(View dialogView) {
    // OK opens the system location settings; Cancel and back simply dismiss the dialog.
    return new AlertDialog.Builder(context).setTitle(R.string.hotspots_gps_warning_title)
        .setView(dialogView)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // Launches the location settings activity
            launchGPSSettings();
          }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // do nothing
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            }
        }).create();
  }
  /**
   * Lauches GPS settings options
   */
  private void launchGPSSettings() {
    // Opens the system screen where location providers are switched on.
    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

    startActivity(myIntent);
  }
  
  /**
   * @return true when location providers are all turned off,
   * false if a location provider is allowed
   */
  private boolean areAllLocationProvidersOff() {
    // Code to check if GPS or Network provider is on
    String provider =
        Settings.Secure.getString(getContentResolver(),
            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    // Returns true when the allowed-providers setting is an empty string.
    return provider.equals("");
  }
  
  /**
   * 
   * @param userSelection - indicate status of the check box selection by user
   */
  public void saveIgnoreMessageChoicStatus(boolean userSelection) {
    // commit writes the choice synchronously, so isIgnoreMessageSelected sees it on the next
    // resume.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.edit().putBoolean(GPS_MSG_IGNORE_CHOICE, userSelection).commit();
  }
  
  /**
   * 
   * @return true if the user chose to ignore the GPS warning dialog
   */
  public boolean isIgnoreMessageSelected() {
    // Defaults to false, so the warning is shown until the user ticks the box.
    return  PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean(GPS_MSG_IGNORE_CHOICE, false);
  }
  
  // Adapter class for showing options to which address to navigate to
  private class AddressArrayAdapter extends ArrayAdapter<String> {
    /**
     * Direct reference to the list handed to the super constructor, used by getView to read each
     * row's text.
     */
    private ArrayList<String> addressList;
    public AddressArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        addressList = (ArrayList<String>) objects;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // Recycled row views are reused as they are, and a row is inflated only when none is offered.
    if (v == null) {    
            v = inflater.inflate(R.layout.hotspots_multi_address_dialog_list_items, null);
    }
    String addr = addressList.get(position);
        if (addr != null) {
          TextView addressLine = (TextView) v.findViewById(R.id.hotspots_multi_address_dialog_item);
          addressLine.setText(addr);
        }
     return v;
    }
  }

}
