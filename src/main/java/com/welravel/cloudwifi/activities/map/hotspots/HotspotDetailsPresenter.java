/*
 * Loads one hotspot from the cache and drives a HotspotDetailsView with it. load must run first:
 * it stores the hotspot and its parsed phone number, which the click handlers read later. If the
 * id is not found, load shows an error and closes the view. The call and directions handlers throw
 * IllegalStateException when no hotspot is stored. The search handler posts a HotspotEvent on the
 * bus and closes the view.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import com.welravel.cloudwifi.app_core.cache.HotspotCache;
import com.welravel.cloudwifi.app_core.model.Address;
import com.welravel.cloudwifi.app_core.model.Hotspot;
import com.welravel.cloudwifi.events.HotspotEvent;
import com.welravel.cloudwifi.location.PhoneNumberParser;
import com.welravel.cloudwifi.hotspots.HotspotCategoryType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.squareup.otto.Bus;

public final class HotspotDetailsPresenter {

    private HotspotCache repository;
    private HotspotDetailsView view;
    private Hotspot hotspot;
    private final Bus bus;
    /**
     * Set by load from the hotspot's phone number and address country; dialNumber receives it
     * unchanged.
     */
    private PhoneNumber phoneNumber;

    /**
     * @param view         The view acting as a UI Controller for the Hotspot Details Screen.
     * @param repository   The repository from which to load the Hotspot details.
     * @param bus          The bus on which to post events.
     */
    public HotspotDetailsPresenter(HotspotDetailsView view, HotspotCache repository, Bus bus) {
        this.view = view;
        this.repository = repository;
        this.bus = bus;
    }

    public final void onCallClicked() {
        if (hotspot == null) {
            throw new IllegalStateException("Not initialised!");
        }
        view.dialNumber(phoneNumber);
    }

    public final void load(long hotspotId) {
        hotspot = repository.findHotspotByVenueId(Long.valueOf(hotspotId));
        if (hotspot == null) {
            view.showError();
            view.close();
        } else {
            // Joins the category and subcategory with " - ", so "A" and "B" read "A - B".
            String category = hotspot.getVenueCategory() + " - " + hotspot.getVenueSubCategory();
            view.showCategoryIcon(HotspotCategoryType.findByKey(hotspot.getVenueCategory(), hotspot.getVenueSubCategory()).getImageResourceId());
            view.showCategory(category);
            view.showTitle(hotspot.getName());

            Address address = hotspot.getAddress();
            // Each non-null address line, the city and the county are added, each followed by a
            // newline.
            StringBuilder strBuilder = new StringBuilder();
            if (address.getAddressLine1() != null) {
                strBuilder.append(address.getAddressLine1()).append("\n");
            }
            if (address.getAddressLine2() != null) {
                strBuilder.append(address.getAddressLine2()).append("\n");
            }
            if (address.getAddressLine3() != null) {
                strBuilder.append(address.getAddressLine3()).append("\n");
            }
            if (address.getCity() != null) {
                strBuilder.append(address.getCity()).append("\n");
            }
            if (address.getCounty() != null) {
                strBuilder.append(address.getCounty()).append("\n");
            }
            // A postal code ends the text with no newline after it; without one, the trailing
            // newline is removed if the text is not empty.
            if (address.getPostalCode() != null) {
                strBuilder.append(address.getPostalCode());
            } else if (strBuilder.length() > 0){
                strBuilder.delete(strBuilder.length()-1, strBuilder.length());
            }
            if (address.getCountry() != null) {
                strBuilder.append('\n').append(address.getCountry());
            }
            view.showSearchButtonText(strBuilder.toString());
            // The address country is passed as the region for parsing the number.
            phoneNumber = new PhoneNumberParser().parse(hotspot.getPhoneNumber(), hotspot.getAddress().getCountry());
            // When no display number comes back, showCallButtonText is not called and the button
            // keeps the visibility set by the layout.
            if (com.welravel.cloudwifi.util.PhoneNumberParser.getInstance().getDisplayNumber(phoneNumber) != null) {
                view.showCallButtonText(com.welravel.cloudwifi.util.PhoneNumberParser.getInstance().getDisplayNumber(phoneNumber));
            }
        }
    }

    public final void onDirectionsClicked() {
        if (hotspot == null) {
            throw new IllegalStateException("Not initialised!");
        }
        view.navigateTo(hotspot.getLatitude().toString(), hotspot.getLongitude().toString());
    }

    public final void onSearchClicked() {
        // Unlike the other handlers, this one does not check that load succeeded; the event
        // carries whatever hotspot is stored.
        bus.post(new HotspotEvent(hotspot));
        view.close();
    }
}
