/* Stand-in for android-mapviewballoons (com.readystatesoftware.mapviewballoons, not served here): the balloon is a plain child view of the MapView. */
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
    private final TextView title;
    private final TextView snippet;

    /**
     * The library inflates a framed balloon with a close button; this stub only stacks two plain
     * TextViews.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
        setPadding(0, 0, 0, balloonBottomOffset);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title = new TextView(context));
        layout.addView(snippet = new TextView(context));
        addView(layout);
    }

    public void setData(Item item) {
        title.setText(item.getTitle());
        snippet.setText(item.getSnippet());
    }
}
