package com.welravel.cloudwifi.ssid;

import android.app.IntentService;
import android.content.Intent;

import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.network.CloudApiRestClient;
import com.welravel.cloudwifi.util.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Service to update the WiFi SSID list via a REST call.
 * 
 */
public class SsidUpdateService extends IntentService {

    private static final String TAG = "SsidUpdateService";

    /**
     * List of SSIDs that should be always present on the WiFi configuration, in
     * the case that they are not included from the network feed.
     */
    static final String[] additionalSSIDs = { "_The Cloud" };

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, or one day. This fits in int arithmetic before widening
     * to long.
     */
    static final long MIN_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

    /**
     * Create an SsidUpdateService object.
     */
    public SsidUpdateService() {

        super("SsidUpdateService");
        L.d(TAG, "SsidUpdateService");
    }

    /**
     * Handle the service intent, which will trigger getNewSsidsFromCloudApi().
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        L.d(TAG, "handling intent %s ", intent);

        SsidModel ssidModel = getSsidModel();
        List<String> currentSsids = ssidModel.getAllSsids();

        //Ensure that the WiFi SSIDs are up to date.
        if (currentSsids.size() > 0) {
            // Re-applying the stored SSIDs restores their platform configuration even if the
            // download below fails.
            ssidModel.addSsids(currentSsids);
        }

        long lastUpdateTime = ssidModel.getLastUpdateTime();
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < MIN_UPDATE_INTERVAL) {
            // Fetched less than a day ago: the stored SSIDs re-applied above stand.
            return;
        }

        List<String> newSsids =getNewSsidsFromCloudApi();

        int additionalSSIDsLength = additionalSSIDs.length;

        if (newSsids == null || newSsids.size() == 0) {
            L.e(TAG, "#### Failed to download SSID list.");
            // The array is copied into a growable list before being handed to the model.
            List<String> list = new ArrayList<String>(Arrays.asList(additionalSSIDs));
            ssidModel.addSsids(list);
        } else {

            List<String> toBeAdded = new ArrayList<String>();
            for (int i = 0; i < additionalSSIDsLength; i++) {
                if (!newSsids.contains(additionalSSIDs[i])) {
                    toBeAdded.add(additionalSSIDs[i]);
                    L.d(TAG, "Adding %s to the SSID list", additionalSSIDs[i]);
                } else {
                    L.d(TAG,
                            "SSID %s already present from the network list",
                            additionalSSIDs[i]);
                }
            }
            // The fixed SSIDs are merged into the downloaded list, so they are never marked for
            // removal below.
            for (int i = 0; i < toBeAdded.size(); i++) {
                newSsids.add(toBeAdded.get(i));
            }

            List<String> ssidsToBeAdded = new ArrayList<String>();
            List<String> ssidsToBeRemoved = new ArrayList<String>();

            // Work out which SSIDs were dropped from the list and which are
            // new to it.
            getElementsUniqueToList(currentSsids, newSsids, ssidsToBeRemoved);
            // Stored names missing from the merged list are removed; downloaded names not yet
            // stored are added.
            getElementsUniqueToList(newSsids, currentSsids, ssidsToBeAdded);

            // Additions run before removals. Both use the copy of the stored list taken at the
            // start.
            if (ssidsToBeAdded.size() > 0) {
                ssidModel.addSsids(ssidsToBeAdded);
            }
            if (ssidsToBeRemoved.size() > 0) {
                ssidModel.removeSsids(ssidsToBeRemoved);
            }

            // The update time is stamped only after a non-empty download.
            ssidModel.setLastUpdateTime();
        }
    }

    /**
     * Compares by equals, giving O(n×m) checks. Order follows the source list.
     */
    private void getElementsUniqueToList(final List<String> source,
            final List<String> comparison, final List<String> unique) {
        for (String ssid : source) {
            if (!comparison.contains(ssid)) {
                unique.add(ssid);
            }
        }
    }

    private List<String> getNewSsidsFromCloudApi() {
        List<String> results =new ArrayList<String>();
        CloudApiRestClient client = getRestClient();
        ResponseEntity<List<String>> response = client.getSsidList();
        // Any status other than OK leaves the empty list, which takes the fallback branch in the
        // caller.
        if (response.getStatusCode() == HttpStatus.OK) {
            results = response.getBody();
        }
        return results;
    }

    /**
     * Package-private so tests can substitute the model.
     */
    SsidModel getSsidModel() {
        return new SsidModel(this);
    }

    CloudApiRestClient getRestClient() {

        return ((SkyCloudApplication) getApplication()).getCloudApiRestClient();
    }
}
