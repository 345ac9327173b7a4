package com.welravel.cloudwifi.location;

import android.location.Location;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

/**
 * Determines whether one Location reading is better than the current Location fix, comparing:
 * <ul>
 *     <li>The age difference between the two readings</li>
 *     <li>The accuracy difference between the two readings</li>
 *     <li>Whether the provider is the same for the two readings</li>
 * </ul>
 */
public class BetterLocationComparator implements Comparator<Location> {

    public static final BetterLocationComparator INSTANCE = new BetterLocationComparator();

    static final long SIGNIFICANT_TIME_CHANGE_MS = 1000 * 60 * 2; // Two minutes
    static final float SIGNIFICANT_ACCURACY_CHANGE_M = 200; // 200m

    private BetterLocationComparator() {
    }

    /**
     * Orders by preference: a negative result means loc1 is better. A null location always sorts
     * after a non-null one.
     */
    @Override
    public int compare(Location loc1, Location loc2) {
        if (loc1 == null) {
            return (loc2 == null) ? 0 : 1;
        }
        if (loc2 == null) {
            return -1;
        }

        if (loc1.equals(loc2)) {
            return 0;
        }

        // Age wins first: more than two minutes apart decides outright, regardless of accuracy.
        long timeDelta = loc1.getTime() - loc2.getTime();
        boolean loc1SignificantlyNewer = (timeDelta > SIGNIFICANT_TIME_CHANGE_MS);
        boolean loc1SignificantlyOlder = (timeDelta < -SIGNIFICANT_TIME_CHANGE_MS);
        boolean loc1Newer = (timeDelta > 0);
        // If it's been more than two minutes since the current location, use the
        // new location
        // because the user has likely moved
        if (loc1SignificantlyNewer) {
            return -1;

        } else if (loc1SignificantlyOlder) {
            // If the new location is more than two minutes older, it must be worse
            return 1;
        }

        // Accuracy values are radii, so smaller is better. The difference is truncated to int, so
        // differences under 1 m count as equal.
        int accuracyDelta = (int) (loc1.getAccuracy() - loc2.getAccuracy());
        boolean loc1LessAccurate = (accuracyDelta > 0);
        boolean loc1MoreAccurate = (accuracyDelta < 0);
        boolean loc1SignificantlyLessAccurate = (accuracyDelta > SIGNIFICANT_ACCURACY_CHANGE_M);

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = StringUtils.equals(loc1.getProvider(), loc2.getProvider());

        // Mirrors the third case below with the readings swapped: a newer reading from the same
        // provider that is not significantly less accurate beats a more accurate older one.
        boolean loc2NewerNotSignificantlyLessAccurate = timeDelta < 0
                && accuracyDelta >= -SIGNIFICANT_ACCURACY_CHANGE_M && isFromSameProvider;

        if (loc1MoreAccurate && !loc2NewerNotSignificantlyLessAccurate) {
            return -1;

        } else if (loc1Newer && !loc1LessAccurate) {
            return -1;

        } else if (loc1Newer && !loc1SignificantlyLessAccurate && isFromSameProvider) {
            return -1;
        }

        // Equal time and accuracy rank alike; otherwise loc2 is the better reading.
        return (timeDelta == 0 && accuracyDelta == 0) ? 0 : 1;
    }
}
