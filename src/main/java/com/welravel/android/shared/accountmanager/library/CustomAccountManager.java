/*
 * Works on the first account of ACCOUNT_TYPE in Android's AccountManager and talks to the central
 * service through Retrofit. When no account exists, getOAuthToken asks AccountManager to add one
 * and runs again once it has been added; with an account, it sends the stored token as a Bearer
 * header and returns the fetched SkyAccount with that token set. Every other method acts on that
 * same account and, without one, returns null or false, does nothing, or reports removal as done.
 */
package com.welravel.android.shared.accountmanager.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welravel.android.shared.accountmanager.library.callbacks.AccountCallback;
import com.welravel.android.shared.accountmanager.library.callbacks.RemoveAccountCallback;
import com.welravel.android.shared.accountmanager.library.centralservices.CentralServiceInterface;
import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the one account of this app and its OAuth token in Android's AccountManager, and fetches the account's
 * profile from the central service.
 */
public class CustomAccountManager {

    public static final String ACCOUNT_TYPE = "com.welravel.cloudwifi";
    /**
     * This is the same literal that AccountLoginActivity reads as its intent extra key; tokens are
     * stored and peeked under this type.
     */
    public static final String TOKEN_TYPE = "skyWifiAccount";
    private static final String CENTRAL_SERVICE_URL = "https://central.accountportal.example";

    private final AccountManager accountManager;
    private final CentralServiceInterface centralService;

    public CustomAccountManager(Context context) {
        accountManager = AccountManager.get(context);
        centralService = new RestAdapter.Builder()
                .setEndpoint(serverUrl())
                .build().create(CentralServiceInterface.class);
    }

    static String serverUrl() {
        // When the "cloudwifi.server" system property is set, it replaces the built-in endpoint
        // for this class and for AccountLoginActivity alike.
        return System.getProperty("cloudwifi.server", CENTRAL_SERVICE_URL);
    }

    private Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        // Only the first account of ACCOUNT_TYPE is ever used, and this returns null when there is
        // none.
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * With no account, asks the account manager to add one (the authenticator answers with the login screen);
     * then reads the stored token and hands back the profile that carries it.
     */
    public void getOAuthToken(final Activity activity, final AccountCallback callback) {
        final Account account = getAccount();
        if (account == null) {
            // AccountManager starts the authenticator's screen from the given activity; because
            // the handler is null, the callback runs on the main thread.
            accountManager.addAccount(ACCOUNT_TYPE, TOKEN_TYPE, null, null, activity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        // getResult throws when the user cancels or the authenticator fails, and
                        // either case counts as a failed request.
                        future.getResult();
                    } catch (Exception e) {
                        callback.accountRequestFailed();
                        return;
                    }
                    // The account is looked up again rather than taken from the result; the
                    // recursive call then finds it and goes straight to the token step, so it
                    // nests only once.
                    if (getAccount() == null) {
                        callback.accountRequestFailed();
                    } else {
                        getOAuthToken(activity, callback);
                    }
                }
            }, null);
            return;
        }
        // peekAuthToken only reads the stored token and never prompts, so a missing token fails
        // without starting a new login.
        final String token = accountManager.peekAuthToken(account, TOKEN_TYPE);
        if (token == null) {
            callback.accountRequestFailed();
            return;
        }
        // A token abc goes out as the header value "Bearer abc".
        centralService.getResponse("Bearer " + token, new Callback<SkyAccount>() {
            @Override
            public void success(SkyAccount profile, Response response) {
                // The sent token is put on the profile so callers can read it from the account
                // they receive.
                profile.setOAuthToken(token);
                callback.onAccountReceived(profile);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.accountRequestFailed();
            }
        });
    }

    public String getUserData(String key) {
        Account account = getAccount();
        return account == null ? null : accountManager.getUserData(account, key);
    }

    public void setUserData(String key, String value) {
        Account account = getAccount();
        if (account != null) {
            accountManager.setUserData(account, key, value);
        }
    }

    public boolean isOAuthTokenStored() {
        Account account = getAccount();
        return account != null && accountManager.peekAuthToken(account, TOKEN_TYPE) != null;
    }

    /**
     * Removes the stored token and the account, and reports whether the account was removed.
     */
    public void clearStoredOAuthToken(Activity activity, final RemoveAccountCallback callback) {
        Account account = getAccount();
        if (account == null) {
            // With no account there is nothing to remove, so removal is reported as done.
            callback.accountRemoveRequestCompleted(true);
            return;
        }
        // The cached token is invalidated before the account itself is removed.
        accountManager.invalidateAuthToken(ACCOUNT_TYPE, accountManager.peekAuthToken(account, TOKEN_TYPE));
        accountManager.removeAccount(account, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                boolean removed;
                try {
                    // A cancelled or failed removal, or a result without the flag, reports false.
                    removed = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                } catch (Exception e) {
                    removed = false;
                }
                callback.accountRemoveRequestCompleted(removed);
            }
        }, null);
    }
}
