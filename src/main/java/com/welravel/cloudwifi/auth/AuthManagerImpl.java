/*
 * Gets an OAuth token through the account manager library and, until a device has passed once,
 * checks eligibility with that token before handing the account to the caller. The user-data flag
 * "hasValidated" set to "true" skips the check, and only an eligible result writes it. An
 * ineligible or failed check clears the stored token and then calls onComplete with true for
 * ineligible or false for an error. A failed token request calls onComplete(false) directly.
 * Sign-in state is simply whether a token is stored.
 */
package com.welravel.cloudwifi.auth;

import android.app.Activity;

import rx.Scheduler;

import com.welravel.android.shared.accountmanager.library.CustomAccountManager;
import com.welravel.android.shared.accountmanager.library.callbacks.AccountCallback;
import com.welravel.android.shared.accountmanager.library.callbacks.RemoveAccountCallback;
import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;
import com.welravel.cloudwifi.app_core.model.EligibilityCheck;
import com.welravel.cloudwifi.app_core.repository.DeviceRepository;

public final class AuthManagerImpl implements AuthManager {

    /**
     * Shared by every method; its "hasValidated" user data holds the eligibility result so later
     * fetches skip the network check.
     */
    CustomAccountManager accountManager;
    final DeviceRepository deviceRepository;
    /**
     * Scheduler the eligibility result is observed on, so both handlers below and the callback
     * methods run on it.
     */
    Scheduler executor;

    public AuthManagerImpl(CustomAccountManager accountManager, DeviceRepository deviceRepository, Scheduler executor) {
        this.accountManager = accountManager;
        this.deviceRepository = deviceRepository;
        this.executor = executor;
    }

    @Override
    public void signOut(Activity activity) {
        // The removal result is ignored; signOut gives the caller no completion signal.
        accountManager.clearStoredOAuthToken(activity, new RemoveAccountCallback() {
            @Override
            public void accountRemoveRequestCompleted(boolean b) {
            }
        });
    }

    /**
    * Attempts to retrieve the user account from the Account Manager Library.
    */
    @Override
    public void fetchAccount(final Activity activity, final AuthCallback callback) {

        accountManager.getOAuthToken(activity, new AccountCallback() {
            @Override
            public void onAccountReceived(final SkyAccount account) {

                // Comparing with "true".equals means an unset (null) value falls through to the
                // eligibility check without throwing.
                if ("true".equals(accountManager.getUserData("hasValidated"))) {
                    callback.onAccountReceived(account);
                }
                else {

                    String token = account.getOAuthToken();

                    deviceRepository.checkEligibility(token)
                            .observeOn(executor)
                            .subscribe(new rx.functions.Action1() {
                                @Override
                                public void call(Object o) {
                                    EligibilityCheck check = (EligibilityCheck) o;
                                    // The flag is written only here, so an ineligible or failed
                                    // check is repeated on the next fetch.
                                    if (check.isEligible()) {
                                        accountManager.setUserData("hasValidated", "true");
                                        callback.onAccountReceived(account);
                                    }
                                    else {
                                        // onComplete(true) is sent from the removal callback, so
                                        // the caller hears of ineligibility only after the token
                                        // removal has finished.
                                        accountManager.clearStoredOAuthToken(activity, new RemoveAccountCallback() {
                                            @Override
                                            public void accountRemoveRequestCompleted(boolean b) {
                                                callback.onComplete(true);
                                            }
                                        });
                                    }
                                }
                            }, new rx.functions.Action1() {
                                @Override
                                public void call(Object o) {
                                    // Any error from the check also clears the token, then reports
                                    // onComplete(false), the same as a failed token request.
                                    accountManager.clearStoredOAuthToken(activity, new RemoveAccountCallback() {
                                        @Override
                                        public void accountRemoveRequestCompleted(boolean b) {
                                            callback.onComplete(false);
                                        }
                                    });
                                }
                            });
                }
            }

            @Override
            public void accountRequestFailed() {
                // No account was obtained, so onAccountReceived is never called on this path.
                callback.onComplete(false);
            }
        });

    }

    @Override
    public boolean isSignedIn() {
        return accountManager.isOAuthTokenStored();
    }
}
