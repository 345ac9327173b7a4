/*
 * Lets the Android AccountManager add and read accounts of this app's type. Adding an account
 * returns no account at all: it returns an intent that opens AccountLoginActivity. Token requests
 * are answered only from tokens already stored on the account, with no network call. The remaining
 * authenticator operations return null.
 */
package com.welravel.android.shared.accountmanager.library.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welravel.android.shared.accountmanager.library.AccountLoginActivity;

/**
 * Built by AuthenticatorService each time the service is bound; its binder is what AccountManager
 * talks to.
 */
public class CustomAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Kept for building the login intent and for reaching AccountManager when a token is asked
     * for.
     */
    private Context context;

    public CustomAuthenticator(Context context) {
        super(context);

        this.context = context;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#addAccount(android.accounts.AccountAuthenticatorResponse, java.lang.String, java.lang.String, java.lang.String[], android.os.Bundle)
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] features, Bundle options) {

        // Create intent for the account activity
        Intent intent = new Intent(context, AccountLoginActivity.class);
        // The requested token type travels to the login activity under this key.
        intent.putExtra("skyWifiAccount", authTokenType);
        // The key matches the value of AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, so the
        // activity can send its outcome back to whoever called addAccount.
        intent.putExtra("accountAuthenticatorResponse", response);

        // Create the object that will be returned
        final Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT tells AccountManager to start the activity instead of
        // treating the bundle as a finished result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#confirmCredentials(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, android.os.Bundle)
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {

        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#editProperties(android.accounts.AccountAuthenticatorResponse, java.lang.String)
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {

        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#getAuthToken(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String, android.os.Bundle)
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Extract the username from the account
        String accountName = account.name;
        // Name and type go into the result so the caller can tell which account the token belongs
        // to.
        String accountType = account.type;

        // Extract the stored auth token from the account
        AccountManager am = AccountManager.get(context);
        // peekAuthToken reads only the cached token and returns null when none is stored for this
        // account and type; nothing is fetched or refreshed here.
        String oAuthToken = am.peekAuthToken(account, authTokenType);

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        // If no token is cached, KEY_AUTHTOKEN is stored as null, and the name and type are still
        // returned.
        result.putString(AccountManager.KEY_AUTHTOKEN, oAuthToken);

        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#getAuthTokenLabel(java.lang.String)
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {

        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#hasFeatures(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String[])
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {

        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#updateCredentials(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String, android.os.Bundle)
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {

        return null;
    }
}
