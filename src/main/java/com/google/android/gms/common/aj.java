/*
 * Supplies bytes from a subclass's b(), holding them only weakly so the garbage collector may drop
 * them until a later a() call.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class aj extends h {
    private static final WeakReference<byte[]> EMPTY = new WeakReference<>(null);
    private WeakReference<byte[]> cached = EMPTY;

    aj(byte[] bytes) {
        super(bytes);
    }

    // Recomputes the bytes whenever the weakly held copy has been collected.
    @Override
    final byte[] a() {
        synchronized (this) {
            // Reading into a strong local before the null check keeps the array from being
            // collected between the check and the return.
            byte[] bytes = cached.get();
            if (bytes == null) {
                bytes = b();
                cached = new WeakReference<>(bytes);
            }
            return bytes;
        }
    }

    protected abstract byte[] b();
}
