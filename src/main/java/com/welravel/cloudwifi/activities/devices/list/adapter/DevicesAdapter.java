/*
 * ListView adapter that draws each row as a single button from DeviceListModel items. The row
 * count comes from the model, and row views are recycled, with a ViewHolder kept in the view tag.
 * A click on a row is passed back to the model by position.
 */
package com.welravel.cloudwifi.activities.devices.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.welravel.cloudwifi.R;

public final class DevicesAdapter extends BaseAdapter {
    private final Context context;
    final DeviceListModel model;

    public DevicesAdapter(Context ctx, DeviceListModel model) {
        this.context = ctx;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from the model in getView rather than through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.devices_list_item, null);

            holder = new ViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.devices_list_item_button);

            // Keeping the holder in the tag lets a recycled view skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceListItem item = model.getItem(position);

        holder.button.setText(item.getTitle());
        // The device icon goes on the left and the arrow on the right; 0 means no drawable, so
        // free slots show no arrow.
        holder.button.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(),
                                                              0,
                                                              item.getArrowIcon(), 0
        );

        holder.button.setBackgroundResource(item.getBackground());
        // A new listener is set on every bind, so a recycled view reports its current position
        // rather than the one it was first created for.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.onItemClicked(position);
            }
        });


        return convertView;
    }
}
