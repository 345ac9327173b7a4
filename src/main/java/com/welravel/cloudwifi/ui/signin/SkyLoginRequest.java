/*
 * Immutable username and password pair used as the native sign-in body.
 */
package com.welravel.cloudwifi.ui.signin;

import com.welravel.cloudwifi.json.JsonMapperMarker;

/**
 * Body of the native sign-in call.
 */
public class SkyLoginRequest implements JsonMapperMarker {

	private final String username;

	private final String password;

	/**
	 * Both values are stored exactly as given, without trimming.
	 */
	public SkyLoginRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
