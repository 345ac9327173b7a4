package com.google.android.gms.common;

final class az$2 extends aj {
    az$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return h.a("");
    }
}
