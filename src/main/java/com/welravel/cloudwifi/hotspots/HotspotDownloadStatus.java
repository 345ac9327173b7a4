/*
 * Maps each download outcome to the icon, ticker, title and text resources the download service
 * uses for its completion notification and toast. All three outcomes share one title resource. The
 * two failures also share the error icon and failure ticker and differ only in their text.
 */
package com.welravel.cloudwifi.hotspots;

import com.welravel.cloudwifi.R;

public enum HotspotDownloadStatus {
    OK(R.drawable.stat_notify_sync, R.string.hotspot_update_success_notification_ticker,
            R.string.hotspot_update_notification_title, R.string.hotspot_update_success_notification_text),

    CONNECTIVITY_FAILURE(R.drawable.stat_notify_sync_error,
            R.string.hotspot_update_failure_notification_ticker,
            R.string.hotspot_update_notification_title,
            R.string.hotspot_update_failure_connectivity_notification_text),

    OTHER_FAILURE(R.drawable.stat_notify_sync_error,
            R.string.hotspot_update_failure_notification_ticker,
            R.string.hotspot_update_notification_title,
            R.string.hotspot_update_failure_other_notification_text);

    /**
     * Each field holds a resource id, not a string; callers resolve it with getString or use it
     * directly as an icon.
     */
    private final int notificationIcon;
    private final int notificationTicker;
    private final int notificationTitle;
    private final int notificationText;

    private HotspotDownloadStatus(int notificationIcon, int notificationTicker,
            int notificationTitle, int notificationText) {

        this.notificationIcon = notificationIcon;
        this.notificationTicker = notificationTicker;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public int getNotificationTicker() {
        return notificationTicker;
    }

    public int getNotificationTitle() {
        return notificationTitle;
    }

    public int getNotificationText() {
        return notificationText;
    }
}
