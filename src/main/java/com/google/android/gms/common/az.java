package com.google.android.gms.common;

final class az {

    static final h[] a = {
            new az$1(h.a("")),
            new az$2(h.a(""))
    };
}
