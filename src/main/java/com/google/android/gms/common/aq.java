package com.google.android.gms.common;

final class aq {

    // Each entry is built from one encoded byte array and supplies its bytes on demand through b().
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
            },
    };

}
