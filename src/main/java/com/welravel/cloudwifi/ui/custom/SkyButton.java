package com.welravel.cloudwifi.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.welravel.cloudwifi.util.FontManager;
import com.welravel.cloudwifi.util.L;

/**
 * A button with a single custom XML attribute of type String, named {@code font_name} which is the name of the font
 * that this control should use.
 * <p>
 * Note that this control will read the {@code font_name} attribute and lookup the matching font through the
 * {@link FontManager} instance for the given context.
 * 
 */
public class SkyButton extends Button {
	
	private static final String TAG = "SkyButton";
	private static final String ATTR_FONT_NAME = "font_name";
	
	public SkyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SkyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Skipped in the layout editor, where the font manager and logging are not available.
		if(!isInEditMode()) {
			// Only the first font_name attribute is applied; later duplicates are ignored.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				// log out the attribute values to help when further extending this control
				L.v(TAG, "attribute %d : %s, %s", i, attrs.getAttributeValue(i), attrs.getAttributeName(i));
				
				// The name match ignores case and any namespace, so "Font_Name" also counts.
				if(ATTR_FONT_NAME.equalsIgnoreCase(attrs.getAttributeName(i))) {
					FontManager fontManager = FontManager.getInstance(context);
					String fontName = attrs.getAttributeValue(i);
					// Whatever the font manager returns is passed on unchanged; no fallback
					// typeface is chosen here.
					Typeface typeface = fontManager.getFont(fontName);
					
					// set the typeface, and only that
					this.setTypeface(typeface);
					
					// prevent this control from continuing to loop through the attributes
					break;
				}
			}
		}
	}
	
}
