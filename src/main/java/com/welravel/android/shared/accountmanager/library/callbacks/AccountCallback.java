package com.welravel.android.shared.accountmanager.library.callbacks;

import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;

/**
 * {@link com.welravel.android.shared.accountmanager.library.CustomAccountManager} returns all of its asynchronous results through this callback
 * interface.
 */
public interface AccountCallback {

    /**
     * Callback that returns the {@link com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount} when all the relevant user data becomes available for
     * use.
     *
     * @param skyAcc The SkyAccount of the account under question
     */
    void onAccountReceived(SkyAccount skyAcc);

    /**
     * Callback for when the account request failed
     */
    void accountRequestFailed();
}
