/*
 * Builds SignInOptions with both flags false and a null client ID and extensions.
 */
package com.google.android.gms.signin.config;

public final class SignInOptionsBuilder {
    public final SignInOptions build() {
        return new SignInOptions(false, false, null, null);
    }
}
