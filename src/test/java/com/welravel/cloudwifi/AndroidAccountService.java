/*
 * addAccount finds the app's authenticator service by the accountType in each service's
 * authenticator XML, builds it through Robolectric and hands a Session to its binder as the
 * response object. That Session is also the AccountManagerFuture returned to the caller, so
 * whatever the authenticator reports lands in the object the caller polls or is called back with.
 * Unlike the system's future, it never blocks.
 */
package com.welravel.cloudwifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Host for tests and the start command (registered in robolectric.properties): Android's account service for
 * AccountManager.addAccount, which Robolectric's shadow answers with canned bundles. As the system does, it binds the
 * app's service declared for the account type, calls its authenticator's addAccount, starts the activity it answers
 * with, and ends the future when the authenticator response reports.
 */
@Implements(AccountManager.class)
public class AndroidAccountService extends ShadowAccountManager {

    /**
     * Only services of the app's own package are considered, and the first whose declared type
     * equals accountType ends the method, whether or not its call worked. Exceptions from
     * building, binding or the authenticator become ERROR_CODE_REMOTE_EXCEPTION on the session,
     * but a parse failure in declaredType reaches the caller, since that call sits outside the
     * try.
     */
    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        Session session = new Session(activity, callback, handler);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            if (!accountType.equals(declaredType(app, r.serviceInfo))) continue;
            try {
                Service service = Robolectric.buildService(Class.forName(r.serviceInfo.name).asSubclass(Service.class), bind)
                        .create().get();
                shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
                // A null options bundle is replaced by an empty one.
                IAccountAuthenticator.Stub.asInterface(service.onBind(bind))
                        .addAccount(session, accountType, authTokenType, features, options != null ? options : new Bundle());
            } catch (Exception e) {
                session.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
            }
            return session;
        }
        // Reached only when no service declares accountType, including when there are no
        // authenticator services at all; the returned future is already done.
        session.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "no authenticator for " + accountType);
        return session;
    }

    /**
     * Returns the android:accountType of the first account-authenticator element in the service's
     * authenticator meta-data, or null when there is no meta-data (xml is null, which
     * try-with-resources does not close) or no such element; non-tag events have a null name and
     * are passed over.
     */
    private static String declaredType(Application app, ServiceInfo info) {
        try (XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AccountManager.AUTHENTICATOR_META_DATA_NAME)) {
            while (xml != null && xml.next() != XmlResourceParser.END_DOCUMENT) {
                if ("account-authenticator".equals(xml.getName()))
                    return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * Each report replaces both result and error, so at most one is set; a later report overwrites
     * the earlier one and posts the callback again.
     */
    private static final class Session extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;

        Session(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            // Without a handler, callbacks wait on the main looper and run only when it is idled.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle bundle) {
            // A KEY_INTENT means the authenticator wants its screen shown: with a calling activity
            // it is started and the future stays not done until this response is called again;
            // without one, the bundle, intent included, becomes the result.
            Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) activity.startActivity(intent);
            else done(bundle, null);
        }

        @Override
        public void onRequestContinued() {
        }

        /**
         * ERROR_CODE_CANCELED becomes OperationCanceledException and any other code
         * AuthenticatorException, the only two types getResult rethrows.
         */
        @Override
        public void onError(int code, String message) {
            done(null, code == AccountManager.ERROR_CODE_CANCELED ? new OperationCanceledException(message)
                    : new AuthenticatorException(message));
        }

        private void done(Bundle bundle, Exception e) {
            result = bundle;
            error = e;
            if (callback != null) handler.post(() -> callback.run(this));
        }

        /**
         * Before any report this returns null instead of waiting; the timed form below ignores its
         * timeout.
         */
        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (error instanceof OperationCanceledException) throw (OperationCanceledException) error;
            if (error != null) throw (AuthenticatorException) error;
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }

        /**
         * Cancelling is not supported: the session answers false and keeps running.
         */
        @Override
        public boolean cancel(boolean interrupt) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return result != null || error != null;
        }
    }
}
