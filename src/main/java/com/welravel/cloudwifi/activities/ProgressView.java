package com.welravel.cloudwifi.activities;

/**
 * A screen that can show a blocking progress message while a request runs.
 */
public interface ProgressView {
    /**
     * messageRes is a string resource id for the message text.
     */
    void showProgress(int messageRes);

    void hideProgress();
}
