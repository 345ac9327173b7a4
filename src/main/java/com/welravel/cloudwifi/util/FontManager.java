/*
 * Loads typefaces from the assets fonts folder once and serves them from a lazily created single
 * instance. The constructor maps each .ttf file under its lower-cased name without the extension.
 * It then separately loads four fixed files for the bold, italic, medium and regular getters.
 */
package com.welravel.cloudwifi.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FontManager {

	private static final String TAG = "FontManager";

	private static final String FONT_DIR = "fonts";

	private Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	private Typeface reg;
	private Typeface italic;
	private Typeface bold;
	private Typeface med;

	private static FontManager mInstance;

	private FontManager(Context ctx) {
		try {
			for (String font : ctx.getAssets().list(FONT_DIR)) {
				// The folder also holds the newer version's .otf fonts, which are skipped here.
				if (!font.endsWith(".ttf")) continue;
				// Example: Sky_Bold.ttf is stored under the key sky_bold, which is the form
				// getFont expects.
				String key = font.substring(0, font.indexOf(".ttf")).toLowerCase();
				fonts.put(key, Typeface.createFromAsset(ctx.getAssets(), FONT_DIR + "/" + font));
			}
		} catch (IOException e) {
			L.e(TAG, "error during loading fonts: %s", e);
			e.printStackTrace();
		}
		bold = Typeface.createFromAsset(ctx.getAssets(), FONT_DIR + "/" + "Sky_Bold.ttf");
		italic = Typeface.createFromAsset(ctx.getAssets(), FONT_DIR + "/" + "Sky_Italic.ttf");
		med = Typeface.createFromAsset(ctx.getAssets(), FONT_DIR + "/" + "Sky_Med.ttf");
		reg = Typeface.createFromAsset(ctx.getAssets(), FONT_DIR + "/" + "Sky_Reg.ttf");
	}

	public static FontManager getInstance(Context ctx) {
		// Only the first call's Context is used to read assets; later calls ignore theirs.
		if (mInstance == null) {
			mInstance = new FontManager(ctx);
		}
		return mInstance;
	}

	public Typeface getFont(String key) {
		// A key in any other form, such as one with capitals or an extension, returns null.
		return fonts.get(key);
	}

	public Typeface getBoldFont() {
		return bold;
	}

	public Typeface getItalicFont() {
		return italic;
	}

	public Typeface getMedFont() {
		return med;
	}

	public Typeface getRegFont() {
		return reg;
	}
}
