/*
 * Holds one hotspot from a server JSON response as deserialised by Jackson, on top of the Hotspot
 * fields. Unknown JSON properties are ignored. The venue category is derived from two raw strings,
 * and decimal coordinates are stored as integer millionths. The class also carries an optional
 * error code and message.
 */
package com.welravel.cloudwifi.hotspots;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotspotRequestResponse extends Hotspot {

    private static final long serialVersionUID = -5084561280915848688L;
    
	private String venueCategory;
	private String venueSubCategory;
	private String errorCode;
	private String errorMessage;

	public HotspotRequestResponse() {
        super();
    }

    @Override
    public HotspotCategoryType getVenueCategoryType() {
        // The category is looked up from both raw strings, so a missing sub-category is passed to
        // findByKey as null.
        return HotspotCategoryType.findByKey(venueCategory, venueSubCategory);
    }

    protected void setVenueCategory(String venueCategory) {
        this.venueCategory = venueCategory;
    }

    protected void setVenueSubCategory(String venueSubCategory) {
        this.venueSubCategory = venueSubCategory;
    }
    
    protected void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    protected void setLatitude(double latitude) {
        // Degrees are scaled by one million and truncated toward zero: 51.5 becomes 51500000 and
        // -0.25 becomes -250000, and any fraction of a millionth is dropped.
        setLatitudeE6((int)(latitude * 1E6));
    }

    protected void setLongitude(double longitude) {
    	 setLongitudeE6((int)(longitude * 1E6));
    }

	public String getErrorCode() {
		return errorCode;
	}

	protected void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
