/*
 * Button that draws its text in the SkyFinalMedium font from the app's assets. The font is loaded
 * once into a static field that every instance of this class shares, and each constructor applies
 * it. In the layout editor the loading is skipped and the default font stays.
 */
package com.welravel.cloudwifi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class SkyFontButton extends Button {

    private static Typeface typeface;

    public SkyFontButton(Context context) {
        super(context);
        applyTypeface();

    }

    public SkyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public SkyFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        if (!isInEditMode()) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SkyFinalMedium.otf");
            }

            setTypeface(typeface);
        }
    }
}
