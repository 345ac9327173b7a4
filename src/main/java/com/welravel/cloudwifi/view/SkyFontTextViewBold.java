/*
 * Text view that applies the asset font fonts/SkyFinalMedium.otf, the same file the other Sky
 * views use. This class keeps its own static copy, loaded by the first instance and set by every
 * constructor. In the layout editor nothing is loaded and the default font stays.
 */
package com.welravel.cloudwifi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SkyFontTextViewBold extends TextView {
    private static Typeface typeface;

    public SkyFontTextViewBold(Context context) {
        super(context);
        applyTypeface();
    }

    public SkyFontTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public SkyFontTextViewBold(Context context, AttributeSet attrs, int defStyle) {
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
