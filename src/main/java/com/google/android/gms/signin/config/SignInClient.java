/*
 * Operations a sign-in client adds to the d interface: registering callbacks, signing in with
 * requested scopes, saving or clearing account info, and disconnecting.
 */
package com.google.android.gms.signin.config;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.K;

import java.util.Set;

public interface SignInClient extends com.google.android.gms.common.api.d {
	void setCallbacks(K callbacks);
	void signIn(com.google.android.gms.common.internal.a_2 accountInfo, Set<Scope> requestedScopes, com.google.android.gms.signin.internal.f resultCallbacks);
    void saveAccount(com.google.android.gms.common.internal.a_2 accountInfo, boolean isDefaultAccount);
    void clearAccountInfo();
    void disconnect();
}
