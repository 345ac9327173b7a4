package com.welravel.cloudwifi;

/**
 * Provides Application Level constants. <br>
 * <b>Please do not change value without absolutely necessary!</b>
 * 
 */
public class ApplicationConstants {

	public static final boolean CHECK_FOR_MAP_SUPPORT = true;

	public static boolean MAP_SUPPORTED_BY_DEVICE = true;

	public static boolean API_TYPE_DELTA_HOTSPOT = true;

	public static boolean DYNAMIC_CONTENT_ENABLED = true;
	/**
	 * These are mutable statics with no synchronisation, so a write from one thread is only seen
	 * by others by chance.
	 */
	public static int DYNAMIC_CONTENT_FREQUENCY = 4;

	private ApplicationConstants() {
	}

}
