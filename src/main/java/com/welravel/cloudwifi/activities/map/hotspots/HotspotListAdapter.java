/*
 * Feeds the list presenter's rows to a ListView. The count and the row data are read from the
 * presenter on each call, so the adapter keeps no copy. A notifyDataSetChanged call after the
 * presenter changes its list is enough to redraw. Rows are recycled through a HotspotViewHolder
 * stored in each row's tag.
 */
package com.welravel.cloudwifi.activities.map.hotspots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravel.cloudwifi.R;

public final class HotspotListAdapter extends BaseAdapter {
    final HotspotListPresenter presenter;
    private final Context context;

    public HotspotListAdapter(Context context, HotspotListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public final int getCount() {
        return presenter.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final HotspotViewHolder viewHolder;
        // A new row is inflated and its child views are cached in a holder set as its tag;
        // recycled rows reuse that holder and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hotspot_result, null);
            viewHolder = new HotspotViewHolder();
            viewHolder.row = convertView;
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.hotspot_result_category_image);
            viewHolder.venue = (TextView) convertView.findViewById(R.id.hotspot_result_venu);
            viewHolder.address = (TextView) convertView.findViewById(R.id.hotspot_result_address);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.hotspot_result_distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotspotViewHolder) convertView.getTag();
        }

        final HotspotListItem item = presenter.getItem(position);
        viewHolder.icon.setImageResource(item.getIconRes());
        viewHolder.venue.setText(item.getVenueName());
        viewHolder.address.setText(item.getAddress());
        viewHolder.distance.setText(item.getDistanceText());
        // The listener is replaced on every bind, so a recycled row reports its current position,
        // not the one it was first built for.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onItemClicked(position);
            }
        });
        return convertView;
    }
}
