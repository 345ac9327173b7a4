package com.welravel.cloudwifi.devices;

import com.welravel.cloudwifi.R;

/**
 * Represents the Only Supported or Available Devices
 * on the SkyWifi Network
 *
 */
public enum DeviceEnum {
	
	/**
	 * Supported Smaller Device Types
	 */
	IPHONE("iPhone", R.drawable.device_phone),
	
	ANDROID("Android", R.drawable.device_phone), 
	
	WINDOWSPHONE7("Windows Phone 7", R.drawable.device_phone),
	
	BLACKBERRY("BlackBerry", R.drawable.device_phone),
	
	/**
	 * Supported Larger Device Types
	 */
	LAPTOP("Laptop", R.drawable.device_laptop),

	TABLET("Tablet", R.drawable.device_tablet),

	/**
	 * Other Available Devices
	 */
	OTHERPHONE("Other Phone", R.drawable.device_phone), 

	OTHERDEVCIE("Other Device", R.drawable.device_other),

	/**
	 * For Displaying Separators / Empty Items
	 */
	EMPTY("Empty", R.drawable.device_available);
	
	
	private String name;
	
	private int leftIcon;
	
	private DeviceEnum(String name, int leftIcon) {
		this.name = name;
		this.leftIcon = leftIcon;
	}
	
	/**
	 * The match ignores case; a null name matches nothing and falls through to OTHERDEVCIE.
	 */
	public static DeviceEnum getDeviceEnumForName(final String name) {
		for (DeviceEnum de : DeviceEnum.values()) {
			if (de.getName().equalsIgnoreCase(name))
				return de;
		}
		
		//Returns Other Device if Not Found Explicitly to ensure correct behaviour
		return OTHERDEVCIE;
	}
	
	public String getName() {
		return name;
	}

	public int getLeftIcon() {
		return leftIcon;
	}
	
	/**
	 * The same icon is returned for every constant; only the normal left icon varies by type.
	 */
	public int getLeftIconSuspended() {
		return R.drawable.device_error;
	}
	
	public int getRightIcon() {
		return R.drawable.arrow_normal;
	}
	
	public int getRightIconSuspended() {
		return R.drawable.arrow_disabled;
	}
	
	public int getRightIconNew() {
		return R.drawable.arrow_active;
	}
	
}
