/*
 * Feeds the address list dialog's ListView. Row count, label text and row clicks all go through
 * the AddressListController.
 */
package com.welravel.cloudwifi.activities.map.search.addresslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravel.cloudwifi.R;

public final class AddressAdapter extends BaseAdapter {
	private Context context;
	AddressListController controller;

    public AddressAdapter(Context context, AddressListController controller) {
        this.context = context;
		this.controller = controller;
	}

	@Override
	public final int getCount() {
		return controller.count();
	}

	@Override
	public final Object getItem(int i) {
		return null;
	}

	@Override
	public final long getItemId(int i) {
		return 0;
	}

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        AddressViewHolder holder;
        // Recycled rows keep their AddressViewHolder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.hotspots_multi_address_dialog_list_items, parent, false);
            view.setTag(holder = new AddressViewHolder());
			holder.view = view;
			holder.text = (TextView) view.findViewById(R.id.hotspots_multi_address_dialog_item);
		}
		else {
            holder = (AddressViewHolder) view.getTag();
        }
        holder.text.setText(controller.getAddressText(position));
        // Set again on every bind because a recycled row may now stand for another position.
        // Keeping the old listener would select the wrong address.
        holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                controller.onAddressSelected(position);
            }
        });
		return view;
	}
}
