/*
 * Holds a one-element array of h objects, its entry an anonymous aj subclass.
 */
package com.google.android.gms.common;

final class KnownSignatures {
	static final h[] KNOWN_SIGNATURES = new h[] { new aj(h.a("")) {
		@Override
		protected final byte[] b() {
			return h.a("");
		}
	}};
}
