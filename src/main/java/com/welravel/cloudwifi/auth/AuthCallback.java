/*
 * Receives the fetched account, or a completion with an ineligibility flag instead.
 */
package com.welravel.cloudwifi.auth;

import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;

public interface AuthCallback {

    void onAccountReceived(SkyAccount account);

    void onComplete(boolean notEligible);
}
