package com.welravel.cloudwifi.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welravel.cloudwifi.util.FontManager;
import com.welravel.cloudwifi.util.L;

/**
 * A {@link TextView} with a custom font.
 * <p>
 * This control understands the following XML attributes:
 * <ul>
 * <li>{@code font_name} <em>(string)</em><br/>
 * The name of the font that the control should load and use, looked up through the {@link FontManager}.</li>
 * </ul>
 * 
 */
public class SkyTextView extends TextView {
	
	private static final String TAG = "SkyTextView";
	private static final String ATTR_FONT_NAME = "font_name";
	
	public SkyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SkyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Skipped in the layout editor, where the font manager cannot be reached.
		if(!isInEditMode()) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				// log out the attribute values to help when further extending this control
				L.v(TAG, "attribute %d : %s, %s", i, attrs.getAttributeValue(i), attrs.getAttributeName(i));
				
				// The match ignores case; the loop stops at the first font_name, so any duplicate
				// is not read.
				if(ATTR_FONT_NAME.equalsIgnoreCase(attrs.getAttributeName(i))) {
					FontManager fontManager = FontManager.getInstance(context);
					String fontName = attrs.getAttributeValue(i);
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
