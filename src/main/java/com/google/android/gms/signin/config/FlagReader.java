/*
 * Supplies typed values to Flag subclasses, one read method for each supported type.
 */
package com.google.android.gms.signin.config;

interface FlagReader {
	Integer readInteger();

	Long readLong();

	String readString();

	Boolean readBoolean();
}
