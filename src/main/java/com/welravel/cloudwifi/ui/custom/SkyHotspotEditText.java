package com.welravel.cloudwifi.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welravel.cloudwifi.util.FontManager;
import com.welravel.cloudwifi.util.L;

/**
 * An edit text with a single custom XML attribute of type String, named {@code font_name} which is the name of the font
 * that this control should use.
 * <p>
 * Note that this control will read the {@code font_name} attribute and lookup the matching font through the
 * {@link FontManager} instance for the given context.
 * 
 */
public class SkyHotspotEditText extends EditText {
	
	private static final String TAG = "SkyHotspotEditText";
	private static final String ATTR_FONT_NAME = "font_name";
	
	public SkyHotspotEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public SkyHotspotEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// Unlike the button and text view, this has no edit-mode guard, so the font lookup also
		// runs in the layout editor.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			// log out the attribute values to help when further extending this control
			L.v(TAG, "attribute %d : %s, %s", i, attrs.getAttributeValue(i), attrs.getAttributeName(i));
			
			// The name match ignores case and any namespace prefix; only the first match is
			// applied.
			if(ATTR_FONT_NAME.equalsIgnoreCase(attrs.getAttributeName(i))) {
				FontManager fontManager = FontManager.getInstance(context);
				String fontName = attrs.getAttributeValue(i);
                // The returned typeface is passed straight to setTypeface with no fallback chosen
                // here.
                Typeface typeface = fontManager.getFont(fontName);
				
				// set the typeface, and only that
				this.setTypeface(typeface);
				
				// prevent this control from continuing to loop through the attributes
				break;
			}
		}
	}
	
}
