/*
 * Drives MapsActivity under Robolectric with four saved hotspots and a GPS fix in central London,
 * checking the map markers, search, the hotspot list and the details dialog. setUp empties and
 * refills the hotspot table, sets the last known location and builds the activity. Every UI step
 * is followed by idle() so that main-looper work has run before the test asserts. Markers are read
 * back from map child views tagged with a Marker, and the details dialog is found through its
 * fragment tag.
 */
package com.welravel.cloudwifi.activities.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welravel.cloudwifi.CloudWifiApplication;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.map.hotspots.HotspotDetailsFragment;
import com.welravel.cloudwifi.app_core.model.AddressBuilder;
import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.app_core.model.HotspotBuilder;
import com.welravel.cloudwifi.data.DatabaseHelper;
import com.welravel.cloudwifi.data.model.HotspotData;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** N9-N12: the map, search, hotspot list and details, as MapsActivity joins their presenters. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    private MapsActivity activity;

    /**
     * The address line is the upper-cased name, so each venue's address differs; Locale.UK keeps
     * that upper-casing the same whatever the default locale.
     */
    private static Hotspot hotspot(long id, String name, double lat, double lng, String category, String sub, String phone) {
        return new HotspotBuilder().setVenueId(id).setName(name).setLatitude(lat).setLongitude(lng)
                .setVenueCategory(category).setVenueSubCategory(sub).setPhoneNumber(phone)
                .setAddress(new AddressBuilder().setAddressLine1(name.toUpperCase(Locale.UK)).setCity("London")
                        .setPostalCode("WC2").setCountry("United Kingdom").createAddress()).createHotspot();
    }

    @Before
    public void setUp() throws Exception {
        CloudWifiApplication app = (CloudWifiApplication) RuntimeEnvironment.getApplication();
        // ORMLite's helper outlives each test's Application, and with it the rows other tests saved.
        TableUtils.clearTable(OpenHelperManager.getHelper(app, DatabaseHelper.class).getConnectionSource(), HotspotData.class);
        // releaseHelper balances the getHelper call above in ORMLite's use count.
        OpenHelperManager.releaseHelper();
        // Three venues lie within a few hundred metres of the fix set below; the fourth is about
        // 0.33 degrees of longitude further west and is absent from both the markers and the list.
        app.getDataStore().saveHotspots(Arrays.asList(
                hotspot(1003, "Covent Garden Cafe", 51.5117, -0.124, "Retail", "Restaurant & Caf\u00e9", null),
                hotspot(1004, "Strand Hotel", 51.5101, -0.12, "Hospitality", "Hotel 4/5 Star", "020 7946 0104"),
                hotspot(1006, "South Bank Centre", 51.5063, -0.116, "Events", "Entertainment", null),
                hotspot(1011, "Heathrow Lounge", 51.47, -0.4543, "Transport", "Airport", null)));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5095);
        here.setLongitude(-0.121);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        idle();
    }

    /**
     * Robolectric queues main-looper work; idle() runs everything due now, which is how camera
     * moves, clicks and dialogs take effect here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> markerViews() {
        // The map fragment's first child holds one view per marker; only children tagged with a
        // Marker are kept, in child order, which the title and index checks rely on.
        ViewGroup map = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) views.add(map.getChildAt(i));
        }
        return views;
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (View v : markerViews()) titles.add(((Marker) v.getTag()).getTitle());
        return titles;
    }

    private View dialogView(FragmentManager fm) {
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("hotspotDetailsDialog");
        // Returns null in three cases: no fragment under the tag, a fragment whose dialog isn't
        // created yet, or one whose dialog has been dismissed; callers treat null as the details
        // screen being closed.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.getView();
    }

    private void assertCentredOn(double lat, double lng) {
        // Reads the centre of the visible bounds; the tolerance of 1e-4 degrees is about 11 metres
        // of latitude.
        LatLng centre = activity.map.getProjection().getVisibleRegion().latLngBounds.getCenter();
        assertEquals(lat, centre.latitude, 1e-4);
        assertEquals(lng, centre.longitude, 1e-4);
    }

    @Test
    public void mapShowsEachHotspotInViewOnceAtCloseZoomAndTooManyFarOut() {
        View tooMany = activity.findViewById(R.id.too_many_hotspots_textview);
        assertEquals(View.GONE, tooMany.getVisibility());
        assertEquals(Arrays.asList("Covent Garden Cafe|1003", "Strand Hotel|1004", "South Bank Centre|1006"), markerTitles());
        // After a small camera move the same venues stay in view; exactly three markers shows a
        // refresh adds no second marker for a venue.
        activity.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(51.5096, -0.1211)));
        idle();
        assertEquals(3, markerViews().size());
        // Zooming out to 9 around central London switches to the too-many message and clears every
        // marker.
        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.12), 9));
        idle();
        assertEquals(View.VISIBLE, tooMany.getVisibility());
        assertTrue(markerViews().isEmpty());
    }

    @Test
    public void searchMovesTheMapOnOneMatchOffersSeveralAndSaysWhenNone() {
        EditText box = (EditText) activity.findViewById(R.id.hotspot_map_edit_box);
        box.setText("Leeds");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertCentredOn(53.7997, -1.5492);

        // three places are called Newport: the one outside the UK box is not offered
        box.setText("newport");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        // The choice dialog lives in the search fragment's child fragment manager, not the
        // activity's, so it is looked up through the search fragment.
        DialogFragment choice = (DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment)
                .getChildFragmentManager().findFragmentByTag("searchListDialogFragment");
        ListView rows = (ListView) choice.getView().findViewById(R.id.hotspots_multi_address_dialog_item_list);
        assertEquals(2, rows.getAdapter().getCount());
        // getView builds row 1 through the adapter; clicking it recentres the map on that place
        // and dismisses the dialog.
        View second = rows.getAdapter().getView(1, null, rows);
        assertTrue(((TextView) second).getText().toString().contains("Isle of Wight PO30 1JR"));
        second.performClick();
        idle();
        assertCentredOn(50.7011, -1.2928);
        assertFalse(choice.getDialog() != null && choice.getDialog().isShowing());

        box.setText("Atlantis");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(activity.getString(R.string.search_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listIsOrderedByDistanceFromTheCentreAndARowLeadsBackToTheMapCentredOnIt() {
        activity.findViewById(R.id.hotspot_list_button).performClick();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.hotspots_view_flipper);
        assertEquals(1, flipper.getDisplayedChild());
        ListView list = (ListView) activity.findViewById(R.id.hotspots_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.hotspot_result_venu)).getText().toString());
        }
        // Ordered by distance from the centre near the fix at 51.5095, -0.121: Strand Hotel is
        // about 0.0006 and 0.001 degrees off in latitude and longitude, Covent Garden Cafe 0.0022
        // and 0.003, South Bank Centre 0.0032 and 0.005.
        assertEquals(Arrays.asList("Strand Hotel", "Covent Garden Cafe", "South Bank Centre"), names);

        list.getAdapter().getView(2, null, list).performClick();
        idle();
        // The details dialog opened from the list is shown through the list fragment's child
        // fragment manager, so it is looked up there.
        FragmentManager fm = activity.getSupportFragmentManager().findFragmentById(R.id.hotspot_list_fragment).getChildFragmentManager();
        // The map button on the details screen closes the dialog, flips back to the map and
        // centres it on the venue.
        dialogView(fm).findViewById(R.id.hotspots_details_search_button).performClick();
        idle();
        assertNull(dialogView(fm));
        assertEquals(0, flipper.getDisplayedChild());
        assertCentredOn(51.5063, -0.116);
    }

    @Test
    public void infoWindowOpensDetailsThatDialAndNavigate() {
        View strand = markerViews().get(1);
        strand.performClick();
        idle();
        View balloon = activity.findViewById(R.id.balloon_item_title);
        assertEquals("Strand Hotel", ((TextView) balloon).getText().toString());
        ((View) balloon.getParent()).performClick();
        idle();
        View details = dialogView(activity.getSupportFragmentManager());
        // The category line joins category and sub-category with " - " and carries an icon as its
        // left compound drawable.
        assertEquals("Hospitality - Hotel 4/5 Star", ((TextView) details.findViewById(R.id.hotspot_category_name)).getText().toString());
        assertNotNull(((TextView) details.findViewById(R.id.hotspot_category_name)).getCompoundDrawables()[0]);
        TextView call = (TextView) details.findViewById(R.id.call_button);
        assertEquals("020 7946 0104", call.getText().toString());

        call.performClick();
        // getNextStartedActivity hands out each started intent once, so the later call sees the
        // directions intent, not this one again.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI comes from the displayed number with spaces removed and the leading 0
        // replaced by the +44 country code.
        assertEquals("tel:+442079460104", dial.getData().toString());
        details.findViewById(R.id.get_direction).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=51.5101,-0.12", directions.getData().toString());
    }

    @Test
    public void detailsOfAVenueNotInTheCacheSayErrorAndClose() {
        // Venue 4242 is not among those saved in setUp, so the details screen has nothing to show.
        HotspotDetailsFragment.newInstance(4242).show(activity.getSupportFragmentManager(), "hotspotDetailsDialog");
        idle();
        assertNull(dialogView(activity.getSupportFragmentManager()));
        assertEquals(activity.getString(R.string.api_generic_error), ShadowToast.getTextOfLatestToast());
    }
}
