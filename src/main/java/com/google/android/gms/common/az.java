/*
 * Builds a fixed two-element array of h values, each an anonymous aj subclass created from h.a and
 * overriding b.
 */
package com.google.android.gms.common;

final class az {

    static final h[] a = {
            new aj(h.a("")) {
                @Override
                protected final byte[] b() {
                    // b calls h.a again on each call rather than reusing the constructor's
                    // argument.
                    return h.a("");
                }
            },
            new aj(h.a("")) {
                @Override
                protected final byte[] b() {
                    return h.a("");
                }
            }
    };
}
