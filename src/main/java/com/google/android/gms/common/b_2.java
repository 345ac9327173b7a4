package com.google.android.gms.common;

import android.content.Context;

public final class b_2 {
    private static final b_2 a;

    static {
        // Reading the field makes sure d is initialized first.
        int ignoredValue = d.a;
        a = new b_2();
    }

    b_2() {
    }

    public static int a(Context context) {
        int statusCode = d.a(context);
        return d.b(context, statusCode) ? 18 : statusCode;
    }

    public static b_2 a() {
        return a;
    }
}
