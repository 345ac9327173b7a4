package com.welravel.cloudwifi.location;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class used to parse phone number strings into a {@link PhoneNumber} object which
 * contains information about country code and number.
 *
 */
public final class PhoneNumberParser {

    /**
     * Names are keyed by their display name in their own language, so they are case- and
     * spelling-sensitive.
     */
    private PhoneNumberUtil phoneUtil;

    // Mapping of country names to ISO 3166-1 alpha-2 codes
    private Map<String, String> countryCodes;

    public PhoneNumberParser() {
        this.phoneUtil = PhoneNumberUtil.getInstance();
        this.countryCodes = new HashMap<String, String>();
        this.populateCountryCodes();
    }

    /**
     * Iterate over all available locales and add them to a map.
     * This map will hold information about available countries and their respective
     * ISO 3166-1 alpha-2 codes.
     */
    private void populateCountryCodes() {
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            // Locales without a country give an empty name, which all map to the empty code; a
            // later locale with the same name overwrites an earlier one.
            String country = locale.getDisplayCountry(locale);
            if (country != null) {
                this.countryCodes.put(country, locale.getCountry());
            }
        }

        // There may be some special cases which aren't available in the Java classes,
        // so they're added manually.
        this.countryCodes.put("Danmarks", "DK");
        // These manual entries are added last, so they override any locale-derived mapping of the
        // same name.
        this.countryCodes.put("Finland", "FI");
        this.countryCodes.put("Netherlands", "NL");
        this.countryCodes.put("Switzerland", "CH");
    }

    /**
     * Parse the phone number with the specified country code and return a {@link PhoneNumber} object.
     *
     * @param phoneNumber String representing a phone number
     * @param countryName String representing a country name
     * @return A {@link PhoneNumber} object representing parsed phone number
     */
    public final PhoneNumber parse(String phoneNumber, String countryName) {

        // Grab the ISO 3166-1 alpha-2 country code from the country name
        String countryCode = this.countryCodes.get(countryName);

        // A parse failure ends up in the catch and returns null.
        try {
            PhoneNumber parsed = new PhoneNumber();
            this.phoneUtil.parse(phoneNumber, countryCode, parsed);

            // The number must be valid for the region of the given country
            boolean isValidForRegion = (countryCode != null) && this.phoneUtil.isValidNumberForRegion(parsed, countryCode);

            if (isValidForRegion) {
                return parsed;
            }
            else {
                // A known country whose region rejects the number returns null, with no fallback
                // to the number's own region.
                if (countryCode == null) {
                    // Without a known country, check the number against its own region
                    boolean isValidForOwnRegion = this.phoneUtil.isValidNumberForRegion(parsed, this.phoneUtil.getRegionCodeForNumber(parsed));
                    // For an unknown country, a number that carries its own country code can still
                    // be accepted when it is valid for that region.
                    return isValidForOwnRegion ? parsed : null;
                }
            }
        } catch (NumberParseException e) {
        }

        return null;
    }
}
