/*
 * Row cache for AddressAdapter, stored as the row view's tag.
 */
package com.welravel.cloudwifi.activities.map.search.addresslist;

import android.view.View;
import android.widget.TextView;

final class AddressViewHolder {
    TextView text;
    View view;
}
