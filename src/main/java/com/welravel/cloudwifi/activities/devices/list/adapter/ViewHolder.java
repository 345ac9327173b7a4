/*
 * Caches a row's button in its view tag so recycled rows skip the lookup.
 */
package com.welravel.cloudwifi.activities.devices.list.adapter;

import android.widget.Button;

final class ViewHolder {
    Button button;
}
