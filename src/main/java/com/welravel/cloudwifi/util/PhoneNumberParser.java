/*
 * Wraps libphonenumber to turn entered numbers into validated PhoneNumber objects and to format
 * them for display, for dialling and as digit-only MSISDNs. A country name is first mapped to a
 * region code through a table built at construction, and that code then drives parsing and region
 * validation. The table holds every available locale's country name plus four added names. One
 * shared instance is created lazily under a class lock.
 */
package com.welravel.cloudwifi.util;

import android.net.Uri;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PhoneNumberParser {

	private static PhoneNumberParser INSTANCE;

	public static synchronized PhoneNumberParser getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PhoneNumberParser();
		}
		return INSTANCE;
	}

	private PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
	private Map<String, String> countryNamesToCodes = new HashMap<String, String>();

	PhoneNumberParser() {
		loadCountryCodes();
	}

	public Phonenumber.PhoneNumber parseNumberAndCountryName(String inputData, String countryName) {
		// An unknown name gives a null code, so the number is accepted only if written in
		// international form and valid somewhere.
		final String countryCode = getCountryCode(countryName);
		return parseNumberAndCountryCode(inputData, countryCode);
	}

	public Phonenumber.PhoneNumber parseNumberAndCountryCode(String inputData, String countryCode) {
		try {
			final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(inputData, countryCode);
			// With a region, the number must be valid for that region; without one, any valid
			// number passes. Parse failures and invalid numbers both return null.
			if ((countryCode != null && phoneNumberUtil.isValidNumberForRegion(phoneNumber, countryCode))
					|| (countryCode == null && phoneNumberUtil.isValidNumber(phoneNumber))) {
				return phoneNumber;
			}
		} catch (NumberParseException nfe) {
			return null;
		}
		return null;
	}

	public Uri getTelUri(Phonenumber.PhoneNumber phoneNumber) {
		final String e164Number = phoneNumberUtil.format(phoneNumber,
				PhoneNumberUtil.PhoneNumberFormat.E164);
		return new Uri.Builder().scheme("tel").encodedOpaquePart(e164Number).build();
	}

	public String getDisplayNumber(Phonenumber.PhoneNumber phoneNumber) {
		return phoneNumber == null ? null : phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
	}

	public String getMsisdn(Phonenumber.PhoneNumber phoneNumber) {
		// Example: an E164 string "+441234567890" loses its plus and becomes "441234567890".
		return StringUtils.removeStart(phoneNumberUtil.format(phoneNumber,
				PhoneNumberUtil.PhoneNumberFormat.E164), "+");
	}

	private void loadCountryCodes() {
		final Locale[] locales = Locale.getAvailableLocales();
		for (final Locale locale : locales) {
			// The name is rendered in the locale's own language, not English. A locale without a
			// country adds an empty name mapped to an empty code.
			final String countryNameEnglish = locale.getDisplayCountry(locale);
			if (countryNameEnglish != null) {
				countryNamesToCodes.put(countryNameEnglish, locale.getCountry());
			}
		}
		// These entries are put last, so they override any locale-derived entry with the same
		// name.
		countryNamesToCodes.put("Danmarks", "DK");
		countryNamesToCodes.put("Finland", "FI");
		countryNamesToCodes.put("Netherlands", "NL");
		countryNamesToCodes.put("Switzerland", "CH");
	}

	public String getCountryCode(String countryName) {
		return countryNamesToCodes.get(countryName);
	}

	/**
	 * Replaces the library instance used by every parse and format method.
	 */
	void setPhoneNumberUtil(PhoneNumberUtil phoneNumberUtil) {
		this.phoneNumberUtil = phoneNumberUtil;
	}

}
