/*
 * Keeps settings without acting on them: the constructor ignores its Application, and trackOffline
 * and debugTracking are never read, so neither turns on offline queuing or debug logging as the
 * library does.
 */
package com.omniture;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Stand-in for the analytics service's client library (AppMeasurement): it keeps the variables the
 * app sets, and track() and trackLink() log the hit that would be sent; nothing is sent.
 */
public class AppMeasurement {

	public boolean trackOffline;
	public boolean debugTracking;
	public String account, trackingServer, visitorNamespace, currencyCode;
	public String pageName, channel, events, hier1, hier2;
	public String prop1, prop2, prop3, prop10, prop11, prop12, prop15, prop20, prop23, prop24, prop25, prop27,
			prop31, prop39, prop75;
	public String eVar1, eVar2, eVar7, eVar13, eVar14, eVar19, eVar20, eVar24, eVar26, eVar29, eVar30, eVar39,
			eVar74;

	public AppMeasurement(Application application) {
	}

	public void clearVars() {
		try {
			for (Field field : AppMeasurement.class.getDeclaredFields()) {
				String name = field.getName();
				if (name.startsWith("prop") || name.startsWith("eVar") || name.startsWith("hier")
						|| name.equals("pageName") || name.equals("channel") || name.equals("events")) {
					field.set(this, null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void track() {
		Log.i("AppMeasurement", "track " + variables());
	}

	public String trackLink(String url, String linkType, String linkName) {
		String hit = "trackLink url=" + url + " type=" + linkType + " name=" + linkName + " " + variables();
		Log.i("AppMeasurement", hit);
		return hit;
	}

	private String variables() {
		StringBuilder variables = new StringBuilder();
		try {
			for (Field field : AppMeasurement.class.getDeclaredFields()) {
				Object value = field.get(this);
				if (value instanceof String) {
					variables.append(variables.length() == 0 ? "" : "&").append(field.getName()).append('=').append(value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return variables.toString();
	}
}
