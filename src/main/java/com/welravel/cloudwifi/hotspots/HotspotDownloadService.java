/*
 * Runs one hotspot download in the background and reports its progress and outcome to the user and
 * the rest of the app. onCreate marks the service as running, prepares the status broadcast and
 * posts an indeterminate progress notification. onHandleIntent then chooses a full, delta or
 * delta-reset URL and hands it to HotspotLoader, which stores the hotspots and calls updateCount
 * as it goes. When the work ends, onDestroy cancels the progress notification and posts a
 * completion notification and a toast. It also saves the outcome to shared preferences, sends a
 * local and a global broadcast, and clears the running flag. updateStatus and actualUpdateCount
 * are written on the worker thread and read in onDestroy.
 */
package com.welravel.cloudwifi.hotspots;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welravel.cloudwifi.ApplicationConstants;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.network.CloudApi;
import com.welravel.cloudwifi.ui.HotspotsActivity;
import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.SharedPrefUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class HotspotDownloadService extends IntentService implements HotspotUpdateListener {

    private static final String TAG = "HotspotDownloadService";
    public static final String BROADCAST_ACTION = "com.welravel.cloudwifi.hotspots.getstatus";

    private static final boolean CREATE_RESET_DELTA_DB = false;
    private Handler handler;
    private Notification progressNotification;
    private NotificationManager notificationManager;
    private HotspotDownloadStatus updateStatus;
    /**
     * Static, so every caller sees one flag: true from onCreate until the very end of onDestroy.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    protected final static int UPDATE_PROGRESS_NOTIFICATION_ID = 1;
    protected final static int UPDATE_COMPLETED_NOTIFICATION_ID = 2;

    public static final String HOTSPOTS_DOWNLOAD_COMPLETED = "hotspotDownloadCompleted";
    public static final String HOTSPOTS_DOWNLOAD_INTENT = "hotspotDownload";
    public static final String HOTSPOT_REQ_COMPLETION_STATUS = "status";

    /**
     * Fixed maximum of the progress bar: a callback reporting 40 hotspots shows as 40 of 100.
     */
    private int estimatedUpdateCount = 100;
    /**
     * Stays 0 when the load throws, so the completion notification is then given a count of 0.
     */
    private int actualUpdateCount;
    
    /**
     * Built in onCreate and sent system-wide in saveAndBroadcastTheHotspotsUpdateStatus, unlike
     * the local download-completed broadcast.
     */
    private Intent statusIntent = null; 
    
    

    public HotspotDownloadService() {
        super("HotspotDownloadService");
    }

    public static boolean isRunning() {
        return isRunning.get();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isRunning.set(true);
        statusIntent = new Intent(BROADCAST_ACTION);
        notificationManager = getNotificationManager();
        // Created on the main thread, so progress updates posted from the worker thread through
        // updateCount run their notification work on the main thread.
        handler = new Handler();
        // Each run starts as OK; only an exception in onHandleIntent moves it to OTHER_FAILURE.
        updateStatus = HotspotDownloadStatus.OK;
        // A count of 0 makes the bar indeterminate until the loader reports its first count.
        startProgressNotification(estimatedUpdateCount);
    }

    @Override
    public void onDestroy() {
        // The progress notification is ongoing and not clearable, so it has to be cancelled here
        // before the completion notification replaces it.
        sendDownloadCompletedBroadcast();
        removeProgressNotification();
        setUpdateCompletedNotification(updateStatus, actualUpdateCount);
        String updateMessage = getString(updateStatus.getNotificationText());
        Toast.makeText(this, updateMessage, Toast.LENGTH_LONG).show();
        
        saveAndBroadcastTheHotspotsUpdateStatus(updateMessage);
        super.onDestroy();
        // Cleared last, so isRunning() stays true while the completion work above is still
        // running.
        isRunning.set(false);
    }

	private void saveAndBroadcastTheHotspotsUpdateStatus(String updateMessage) {
		// Saved as true on every completion, whether it succeeded or failed.
		SharedPrefUtils.saveHotspotsUpdateStatus(this, true);
        // With status OK the message is exactly the success string, so true is saved; a failure
        // status saves true only if its text contains that string.
        if(null != updateMessage && updateMessage.contains(getString(R.string.hotspot_update_success_notification_text))){
        	SharedPrefUtils.saveHotspotsUpdateSuccessStatus(this,true);
        }else{
        	SharedPrefUtils.saveHotspotsUpdateSuccessStatus(this, false);
        }
        
        statusIntent.putExtra(HOTSPOT_REQ_COMPLETION_STATUS, true);
        sendBroadcast(statusIntent);
	}


    @Override
    protected void onHandleIntent(Intent intent) {
        
        // Computed outside the try so the failure log can include the URL.
        String hotspotDownloadUrl = getHotspotDownloadUrl();
        HotspotLoader loader = new HotspotLoader(this);
        try {
        	// Uses the same flag as getHotspotDownloadUrl, so a delta URL always goes to the delta
        	// loader.
        	if(ApplicationConstants.API_TYPE_DELTA_HOTSPOT){
        		actualUpdateCount = loader.loadHotspotsFromDeltaUrl(hotspotDownloadUrl, this);
        	}else{
        		actualUpdateCount = loader.loadHotspotsFromUrl(hotspotDownloadUrl, this);
        	}
        } catch (Exception ex) {
            updateStatus = HotspotDownloadStatus.OTHER_FAILURE;
            L.e(TAG, "Failed to refresh hotspots from %s, %s", hotspotDownloadUrl, ex
                    .getMessage());
        }
    }

    private String getHotspotDownloadUrl() {
        
    	String hotspotDownloadUrl = null;
    	
    	if(ApplicationConstants.API_TYPE_DELTA_HOTSPOT){
    		String currentDeltaTimeStamp = getCurrentDeltaTimeStamp();
    		// No stored timestamp means there is no delta base yet, so the reset URL is requested
    		// instead.
    		if(currentDeltaTimeStamp == null){
    			L.e(TAG, "Delta time stamp null; Getting the RESET DELTA !!!!");
    			hotspotDownloadUrl = CloudApi.HOTSPOTS_DELTA_RESET_GB.getUrl();
    		}else{
    			L.d(TAG, "Getting the Delta for time stamp %s", currentDeltaTimeStamp);
            	hotspotDownloadUrl = CloudApi.HOTSPOTS_DELTA_GB.getUrlWithDeltaTimeStamp(currentDeltaTimeStamp);
    		}
    	}else{
    		hotspotDownloadUrl = CloudApi.HOTSPOTS_GB_NO_McD.getUrl();
    	}
        
        return hotspotDownloadUrl;
    }


	private String getCurrentDeltaTimeStamp() {
		// Each getInstance here is paired with a release right after the read.
		HotspotDatabaseHelper dbHelper = HotspotDatabaseHelper.getInstance(this);
        final String currentTimeStamp = dbHelper.getCurrentDeltaTimeStamp();
        HotspotDatabaseHelper.release();
		return currentTimeStamp;
	}

    @Override
    public void updateCount(int hotspotCount) {
        updateProgressNotification(progressNotification, hotspotCount, estimatedUpdateCount);
    }

    private void startProgressNotification(int estimatedUpdateTotal) {
        progressNotification = getProgressNotification();
        updateProgressNotification(progressNotification, 0, estimatedUpdateTotal);
    }

    private void updateProgressNotification(final Notification updateNotification,
            final int progressCount, final int estimatedUpdateTotal) {
        handler.post(new Runnable() {
            public void run() {
                // Zero progress shows a moving bar instead of an empty one.
                boolean indeterminate = progressCount == 0;
                updateNotification.contentView = getProgressNotificationView();
                updateNotification.contentView.setTextViewText(R.id.notification_text,
                        getString(R.string.hotspot_update_progress_notification_title));
                updateNotification.contentView.setProgressBar(R.id.notification_progress,
                        estimatedUpdateTotal, progressCount, indeterminate);
                // Notifying with the same id replaces the existing progress notification instead
                // of stacking a new one.
                notificationManager.notify(UPDATE_PROGRESS_NOTIFICATION_ID, updateNotification);
            }
        });
    }

    private void removeProgressNotification() {
        notificationManager.cancel(UPDATE_PROGRESS_NOTIFICATION_ID);
    }

    private void setUpdateCompletedNotification(HotspotDownloadStatus updateStatus, int updateCount) {
        Notification notification = getUpdateCompleteNotification(updateStatus, updateCount);
        notificationManager.notify(UPDATE_COMPLETED_NOTIFICATION_ID, notification);
    }

    protected String getProgressNotificationText(int progressCount) {
        return getString(R.string.hotspot_update_progress_notification_title);
    }

    protected NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    protected Notification getProgressNotification() {
        String updateTicker = getString(R.string.hotspot_update_progress_notification_ticker);
        long updateTime = System.currentTimeMillis();

        Notification notification = new Notification(R.drawable.stat_notify_sync, updateTicker,
                updateTime);
        Intent listHotspots = new Intent(this, HotspotsActivity.class);
        notification.contentIntent = PendingIntent.getActivity(this, 0, listHotspots, 0);
        // These flags keep the notification in place until removeProgressNotification cancels it
        // by id.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    protected RemoteViews getProgressNotificationView() {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.load_hotspot_progress_notification);
        return view;
    }

    protected Notification getUpdateCompleteNotification(
            HotspotDownloadStatus updateStatus, int updateCount) {

        final String ticker = getString(updateStatus.getNotificationTicker());
        int icon = updateStatus.getNotificationIcon();
        long updateTime = System.currentTimeMillis();

        String title = getString(updateStatus.getNotificationTitle());
        String text = getString(updateStatus.getNotificationText());

        final Intent listHotspots = new Intent(this, HotspotsActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, listHotspots, 0);

        final Notification updateNotification = new Notification(icon, ticker, updateTime);
        updateNotification.setLatestEventInfo(this, title, text, contentIntent);
        // Auto-cancel removes the completion notification once the user taps it.
        updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        return updateNotification;
    }

    protected int getEstimatedHotspotUpdateCount() {
        int hotspotCount = 0;
        try {
            HotspotDatabaseHelper dbHelper = HotspotDatabaseHelper.getInstance(this);
            hotspotCount = dbHelper.getHotspotCount();
        } finally {
            HotspotDatabaseHelper.release();
        }
        return hotspotCount;
    }

    private void sendDownloadCompletedBroadcast() {
        Intent downloadCompletedIntent = new Intent(HOTSPOTS_DOWNLOAD_INTENT);
        downloadCompletedIntent.putExtra(HOTSPOTS_DOWNLOAD_COMPLETED, true);
        // A local broadcast reaches only receivers in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(downloadCompletedIntent);
    }

    protected LocalBroadcastManager getLocalBroadcastManager(final Context ctx) {
        return LocalBroadcastManager.getInstance(ctx);
    }
}
