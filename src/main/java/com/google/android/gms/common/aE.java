/*
 * Holds a static array of two h entries, each an anonymous aj built from an h.a result and
 * overriding b to return another.
 */
package com.google.android.gms.common;

final class aE {
    /**
     * Filled once, when the class is initialized.
     */
    static final h[] a =
            new h[]{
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
