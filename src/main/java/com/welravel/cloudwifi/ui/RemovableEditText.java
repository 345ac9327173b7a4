/*
 * An EditText that can take its typeface from a font_name layout attribute through FontManager. It
 * swaps itself out for a paired TextView when the back key reaches it before the input method. On
 * back it hides itself, resets its text to the TextView's text, which discards any edits, and
 * shows the TextView again.
 */
package com.welravel.cloudwifi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravel.cloudwifi.util.FontManager;

public class RemovableEditText extends EditText {

    private static final String ATTR_FONT_NAME = "font_name";

    private TextView textView;

    /**
     * Instances created in code get no attributes, so no custom font is applied.
     */
    public RemovableEditText(Context context) {
        super(context);
    }

    public RemovableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RemovableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // The name match ignores case, and the first matching attribute wins.
            if (ATTR_FONT_NAME.equalsIgnoreCase(attrs.getAttributeName(i))) {
                this.setTypeface(FontManager.getInstance(context).getFont(attrs.getAttributeValue(i)));
                break;
            }
        }
    }

    /**
     * Call this before the user can press back in this field, because onKeyPreIme reads this
     * TextView.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setVisibility(View.GONE);
            setText(textView.getText());
            textView.setVisibility(View.VISIBLE);
        }
        // The event is still passed on to EditText's default handling rather than consumed here.
        return super.onKeyPreIme(keyCode, event);
    }
}
