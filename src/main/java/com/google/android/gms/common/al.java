package com.google.android.gms.common;

final class al {
    // Two entries, each built from a decoded byte string and overriding b() with another decoded string
    static final h[] a = {
            new aj(h.a("")) {
                @Override
                protected final byte[] b() {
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
