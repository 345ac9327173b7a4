package com.welravel.cloudwifi.ui.signin;

import com.welravel.cloudwifi.devices.ErrorContainer;
import com.welravel.cloudwifi.json.JsonMapperMarker;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the native sign-in call: the account's identity, or the error and its subcode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkyLoginReply extends ErrorContainer implements JsonMapperMarker {

	/**
	 * Fields missing from the reply stay null, and unknown fields are ignored.
	 */
	private String encryptedPartyId;

	private String username;

	public String getEncryptedPartyId() {
		return encryptedPartyId;
	}

	public void setEncryptedPartyId(String encryptedPartyId) {
		this.encryptedPartyId = encryptedPartyId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
