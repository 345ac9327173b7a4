/*
 * Wraps a byte array, giving its superclass only the first 25 bytes while a() returns the whole
 * array.
 */
package com.google.android.gms.common;

import java.util.Arrays;

final class TruncatedByteCodec extends h {
	private final byte[] bytes;

	TruncatedByteCodec(byte[] bytes) {
		// Arrays.copyOfRange pads arrays shorter than 25 bytes with zeros.
		super(Arrays.copyOfRange(bytes, 0, 25));
		this.bytes = bytes;
	}

	@Override
	final byte[] a() {
		return this.bytes;
	}
}
