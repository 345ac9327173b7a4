/*
 * A TextView that draws its text in a typeface loaded from the app's assets. Every constructor
 * calls init, which loads the font once per process and applies it.
 */
package com.welravel.android.shared.accountmanager.library.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SkyFontTextView extends TextView {


    public SkyFontTextView(Context context) {
        super(context);
        init();
    }

    public SkyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkyFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private static final String FONT_REGULAR = "fonts/SkyFinalMedium.otf";
    /**
     * Static, so every instance shares one Typeface rather than reading the asset file again for
     * each view.
     */
    private static Typeface fontTypefaceReg;


    private void init() {
        // Skipped in the layout editor, so its preview never tries to load the asset.
        if (!isInEditMode()) {
            if (fontTypefaceReg == null)
                fontTypefaceReg = Typeface.createFromAsset(getContext().getResources().getAssets(), FONT_REGULAR);
            setTypeface(fontTypefaceReg);
        }
    }

}
