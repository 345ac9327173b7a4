package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class aj extends h {
    private static final WeakReference<byte[]> b = new WeakReference<>(null);
    private WeakReference<byte[]> a = b;

    aj(byte[] bytes) {
        super(bytes);
    }

    // Recomputes the bytes whenever the weakly held copy has been collected.
    @Override
    final byte[] a() {
        synchronized (this) {
            byte[] bytes = a.get();
            if (bytes == null) {
                bytes = b();
                a = new WeakReference<>(bytes);
            }
            return bytes;
        }
    }

    protected abstract byte[] b();
}
