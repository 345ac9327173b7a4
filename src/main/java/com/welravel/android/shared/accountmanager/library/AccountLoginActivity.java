/*
 * Runs a username and password form whose button posts both to the server's /oauth/token path, and
 * the reply decides the outcome. On success it creates the account in AccountManager, stores the
 * returned access_token under the type the launching intent names, and finishes with the account's
 * name and type as the result. On failure it re-enables the form and shows the server's error text
 * in a toast.
 */
package com.welravel.android.shared.accountmanager.library;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welravel.cloudwifi.R;

import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The login screen that CustomAuthenticator.addAccount answers with: gets a token for the username and password,
 * adds the account with that token and hands the result back through the authenticator response.
 */
public class AccountLoginActivity extends AccountAuthenticatorActivity {

    /**
     * Retrofit builds this at runtime; getToken returns at once and later hands the decoded JSON
     * object, as a string map, to the callback.
     */
    interface SignInService {
        @FormUrlEncoded
        @POST("/oauth/token")
        void getToken(@Field("username") String username, @Field("password") String password,
                      Callback<Map<String, String>> callback);
    }

    private EditText username, password;
    private View button, progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_layout);
        username = (EditText) findViewById(R.id.login_username_edit);
        password = (EditText) findViewById(R.id.login_password_edit);
        progress = findViewById(R.id.signin_progress_bar);
        button = findViewById(R.id.signinbtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed, so spaces in a password are sent as typed.
                signIn(username.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void signIn(final String name, String secret) {
        showProgress(true);
        // Each attempt builds a new adapter aimed at the same serverUrl() that
        // CustomAccountManager uses, so the system property override reaches sign-in too.
        new RestAdapter.Builder().setEndpoint(CustomAccountManager.serverUrl()).build().create(SignInService.class)
                .getToken(name, secret, new Callback<Map<String, String>>() {
                    @Override
                    public void success(Map<String, String> token, Response response) {
                        Account account = new Account(name, CustomAccountManager.ACCOUNT_TYPE);
                        AccountManager accountManager = AccountManager.get(AccountLoginActivity.this);
                        accountManager.addAccountExplicitly(account, null, null);
                        // The token type comes from the "skyWifiAccount" intent extra, and the
                        // token is the reply's access_token entry.
                        accountManager.setAuthToken(account, getIntent().getStringExtra("skyWifiAccount"), token.get("access_token"));
                        Bundle result = new Bundle();
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        // AccountAuthenticatorActivity sends this bundle back to the authenticator
                        // response when finish() runs, so it must be set before that call.
                        setAccountAuthenticatorResult(result);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showProgress(false);
                        Map<?, ?> body = null;
                        try {
                            // getBodyAs throws when the body is missing or is not a JSON object;
                            // catching it leaves body null, so the generic message still shows.
                            body = (Map<?, ?>) error.getBodyAs(Map.class);
                        } catch (RuntimeException unreadable) {
                        }
                        // A body {"error": "bad password"} shows "bad password"; any other body
                        // falls back to R.string.sign_in_failed.
                        Object message = body != null ? body.get("error") : null;
                        Toast.makeText(AccountLoginActivity.this, message != null ? message.toString()
                                : getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showProgress(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        button.setEnabled(!busy);
    }
}
