package com.google.android.gms.common;

final class az$1 extends aj {
    az$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
