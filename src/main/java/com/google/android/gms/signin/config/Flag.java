/*
 * Typed configuration flags that return their default while the shared static reader is null, and
 * otherwise load a value through it. Each factory method builds an anonymous subclass whose load
 * calls the FlagReader method for its type. The flag name passed to load is not forwarded to the
 * reader.
 */
package com.google.android.gms.signin.config;

public abstract class Flag<T> {
	private static FlagReader reader = null;
	private static int overrideCount = 0;
	protected final T defaultValue;
	protected final String name;
	private T cachedValue = null;

	public static int getVersion() {
		return 0;
	}
	
	protected abstract T load(String name);

	protected Flag(String name, T defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public final T get() {
		// Checked on each call, so the result follows whatever the shared reader is at that
		// moment.
		return reader == null ? this.defaultValue : this.load(this.name);
	}

	public static boolean isEnabled() {
		return false;
	}

	public static Flag<Integer> ofInteger(String name, Integer defaultValue) {
		return new Flag<Integer>(name, defaultValue) {
			protected final Integer load(String name) {
				return Flag.reader.readInteger();
			}
		};
	}

	public static Flag<Long> ofLong(String name, Long defaultValue) {
		return new Flag<Long>(name, defaultValue) {
			protected final Long load(String name) {
				return Flag.reader.readLong();
			}
		};
	}

	public static Flag<String> ofString(String name, String defaultValue) {
		return new Flag<String>(name, defaultValue) {
			protected final String load(String name) {
				return Flag.reader.readString();
			}
		};
	}

	/**
	 * The primitive default is autoboxed into the Boolean that the flag holds.
	 */
	public static Flag<Boolean> ofBoolean(String name, boolean defaultValue) {
		return new Flag<Boolean>(name, defaultValue) {
			protected final Boolean load(String name) {
				return Flag.reader.readBoolean();
			}
		};
	}
}
