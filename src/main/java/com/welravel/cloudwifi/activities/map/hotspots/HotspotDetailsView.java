/*
 * Commands the details presenter sends to its screen: set the text and icon, dial, navigate,
 * report an error and close.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public interface HotspotDetailsView {

    void showCategoryIcon(int imageRes);

    void dialNumber(PhoneNumber phoneNumber);

    void showTitle(String name);

    void navigateTo(String latitude, String longitude);

    void showError();

    void showCategory(String categoryName);

    void close();

    void showCallButtonText(String phone);

    void showSearchButtonText(String text);
}
