/*
 * Holds sign-in settings that cannot change after construction: whether to include an ID token,
 * whether to force a code exchange, a server client ID and an extensions object.
 */
package com.google.android.gms.signin.config;

public final class SignInOptions {
	private final boolean includeIdToken;
	private final boolean forceCodeExchange;
	private final String serverClientId;
	private final android.support.v7.internal.a.a_2 extensions;
	/**
	 * Built by the builder, so both flags are false and the getters for client ID and extensions
	 * return null.
	 */
	public static final SignInOptions DEFAULT = new SignInOptionsBuilder().build();
	
	/**
	 * Package-private, so code outside this package gets instances from SignInOptionsBuilder or
	 * DEFAULT.
	 */
	SignInOptions(boolean includeIdToken, boolean forceCodeExchange, String serverClientId, android.support.v7.internal.a.a_2 extensions) {
	    this.includeIdToken = includeIdToken;
	    this.forceCodeExchange = forceCodeExchange;
        this.serverClientId = serverClientId;
        this.extensions = extensions;
	}

	public final boolean getIncludeIdToken() {
        return includeIdToken;
    }

    public final boolean getForceCodeExchange() {
        return forceCodeExchange;
    }

    public final String getServerClientId() {
        return serverClientId;
    }

    public final android.support.v7.internal.a.a_2 getExtensions() {
        return extensions;
    }
}
