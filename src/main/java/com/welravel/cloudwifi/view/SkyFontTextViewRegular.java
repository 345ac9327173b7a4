/*
 * Text view whose font depends on screen density: at the default density of 160 dpi it uses
 * SkyFinalMedium, and at any other density SkyFinalRegular. Both fonts are loaded from assets
 * once, into static fields that all instances share, before the choice is made. For example, a 320
 * dpi screen gets the regular face and a 160 dpi screen gets the medium one. In the layout editor
 * nothing is loaded and the default font stays.
 */
package com.welravel.cloudwifi.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class SkyFontTextViewRegular extends TextView {
    private static Typeface regularTypeface;
    private static Typeface mediumTypeface;


    public SkyFontTextViewRegular(Context context) {
        super(context);
        applyTypeface(context);
    }

    public SkyFontTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);

    }

    public SkyFontTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        if (!isInEditMode()) {
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SkyFinalRegular.ttf");
            }
            if (mediumTypeface == null) {
                mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SkyFinalMedium.otf");
            }

            int density = context.getResources().getDisplayMetrics().densityDpi;

            if (density == DisplayMetrics.DENSITY_DEFAULT) {
                setTypeface(mediumTypeface);
            } else {
                setTypeface(regularTypeface);
            }
        }
    }
}
