package com.welravel.cloudwifi.util;

import android.location.Address;
import android.text.TextUtils;

import com.welravel.cloudwifi.ui.SearchContextHelper;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {
    
    private static final String TAG = "MapUtils";
    
    private static final String EMPTY_STRING = "";
    private static final int ADDRESSLINE1 = 0;
    private static final int ADDRESSLINE2 = 1;
    private static final int ADDRESSLINE3 = 2;
    private static final String COMMA = ",";
    private static final String SPACE = " ";

    /**
     * Convert the given value in degrees to microdegrees
     * 
     * @param input A number in degrees
     * @return the value converted in to microdegrees
     */
    public static int toE6(double input) {

        // The result is truncated toward zero: 51.5074567 degrees gives 51507456. Values beyond
        // about ±2147 degrees do not fit an int.
        return (int) (input * 1E6);

    }
    
    /**
     * Convert the given value in microdegrees to degrees
     * 
     * @param input A number in microdegrees
     * @return the value converted in to degrees
     */
    public static double fromE6(int input) {

        // Inverse of toE6 apart from the truncation: 51507456 gives 51.507456.
        return input / 1E6;

    }
    
    /**
     * Filter the specified list of addresses down to those inside the UK.
     * 
     * @param addresses
     * @return the addresses inside the UK, never null
     */
    public static List<Address> toUkAddresses(List<Address> addresses) {
        
        List<Address> ukAddresses = new ArrayList<Address>();
        
        // A null or empty input gives an empty list, not null.
        if (addresses != null && addresses.size() != 0) {
        	
        	for (Address address : addresses) {
        		
        		if (SearchContextHelper.isUkLocation(address)) {
        			
        			ukAddresses.add(address);
        			L.d(TAG, "yes : %s", address);
        			
        		} else {
        			
        			L.d(TAG, "no : %s", address);
        		}
        	}
        }

        return ukAddresses;
    }
    
    /**
     * One entry per address, in order, so callers can pair entries with addresses by position; an
     * address with none of the first three lines gives an empty entry, and a null list throws.
     */
    public static List<String> getFormattedAddressList(List<Address> addressList) {
    	ArrayList<String> addressString = new ArrayList<String>();
    	for (Address address : addressList) {
    		final String addressline = getFormattedAddress(address);
    		addressString.add(addressline);
    	}
    	return addressString;
    }

	private static String getFormattedAddress(Address address) {
		String formattedAddress = EMPTY_STRING;
		
		// Lines 0 to 2 are joined with ", " and empty lines are skipped, so no separator is left
		// at the start or doubled: lines "A", "", "C" give "A, C".
		if (!TextUtils.isEmpty(address.getAddressLine(ADDRESSLINE1))) {
			formattedAddress = address.getAddressLine(ADDRESSLINE1);
		}
		if (!TextUtils.isEmpty(address.getAddressLine(ADDRESSLINE2))) {
			formattedAddress += getAddressSeperater(formattedAddress)+address.getAddressLine(ADDRESSLINE2);
		}
		if (!TextUtils.isEmpty(address.getAddressLine(ADDRESSLINE3))) {
			formattedAddress += getAddressSeperater(formattedAddress)+address.getAddressLine(ADDRESSLINE3);
		}
		return formattedAddress;
	}

	private static String getAddressSeperater(String addressLine) {
		// A separator is only added once some text is already there.
		return TextUtils.isEmpty(addressLine) ? EMPTY_STRING : COMMA+SPACE;
	}
}
