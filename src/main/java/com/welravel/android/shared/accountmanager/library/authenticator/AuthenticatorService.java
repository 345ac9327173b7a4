package com.welravel.android.shared.accountmanager.library.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound Service that instantiates the authenticator when started.
 */
public class AuthenticatorService extends Service {

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {

        // A fresh authenticator is built on each bind, so nothing is kept between binds.
        CustomAuthenticator authenticator = new CustomAuthenticator(this);
        return authenticator.getIBinder();
    }
}
