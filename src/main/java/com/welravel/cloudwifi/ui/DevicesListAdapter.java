/*
 * Backs a list of device slots, one button per slot, reading rows from a Devices model rather than
 * from the ArrayAdapter's own list. The slot count is the model's maximum. Slots past the stored
 * devices render as empty "available" buttons, and the rest are styled as new, suspended or
 * assigned. Clicks are passed back to the owning DevicesActivity with the slot position.
 * setDevices, setDevice and addDevice refresh the view after changing the model.
 */
package com.welravel.cloudwifi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.SkyCloudApplication;
import com.welravel.cloudwifi.devices.Device;
import com.welravel.cloudwifi.devices.DeviceEnum;
import com.welravel.cloudwifi.devices.Devices;

import java.util.ArrayList;

public class DevicesListAdapter extends ArrayAdapter<Device> {
	/**
	 * Holds the stored devices and their capacity; while null, every slot counts as empty and six
	 * slots are shown.
	 */
	private Devices devices;
	private DevicesActivity devicesActivity;
	
	public DevicesListAdapter(DevicesActivity devicesActivity, int textViewResourceId){
		// The list given to the superclass only sets an initial capacity; getCount and getView
		// read from devices instead.
		super(devicesActivity, textViewResourceId, new ArrayList<Device>(6));
		this.devicesActivity = devicesActivity;
	}
	
	public DevicesListAdapter(DevicesActivity devicesActivity, int textViewResourceId, Devices devices) {
        super(devicesActivity, textViewResourceId, new ArrayList<Device>(devices.getMaxDevices()));
        this.devicesActivity = devicesActivity;
        this.devices = devices;
    }
	
	public void setDevices(Devices devices){
		this.devices = devices;
		notifyDataSetChanged();
	}
	
	public Devices getDevices(){
		return this.devices;
	}
	
	public void setDevice(Device device, int position) {
		// Replaces only an existing index; a position at or past the stored size is ignored, so
		// this cannot fill an empty slot.
		if(devices != null && devices.getDevices().size() > position) {
			devices.getDevices().set(position, device);
			notifyDataSetChanged();
		}
	}
	
	public void addDevice(Device device) {
		// Appends only while under capacity; with a maximum of 6 and 6 stored, nothing is added
		// and no refresh happens.
		if(devices != null && devices.getMaxDevices() > devices.getDevices().size()) {
			devices.getDevices().add(device);
			notifyDataSetChanged();
		}
	}
	
	public Device getDevice(int position) {
		Device device;
		// An empty slot yields a fresh blank Device instead of a read past the end of the stored
		// list.
		if (isEmptyDevice(position)) {
			device = new Device();
		} else {
			device = devices.getDevices().get(position);
		}	
		return device;
	}

	@Override
	public int getCount() {
		return devices == null ? 6 : devices.getMaxDevices();
	}
	
	private boolean isEmptyDevice(int position) {
		// Example: a maximum of 6 with 2 stored makes positions 2 to 5 empty; positions at or past
		// the maximum lie outside getCount and are not rendered.
		return devices == null || (position >= devices.getDevices().size() && position < devices.getMaxDevices());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (null == view) {
        	//inflate layout from devices_list_item.xml
        	LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	view = vi.inflate(R.layout.devices_list_item, null);
        }
        Button button = (Button)view.findViewById(R.id.devices_list_item_button);
        // The listener is reset on every bind so a recycled button reports its current position,
        // not the one it was first bound to.
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				devicesActivity.onDeviceClick(DevicesListAdapter.this, position);
			}
		});
        // Every branch sets text, colour, background and icons, so a recycled row keeps nothing
        // from the slot it showed before.
        if (isEmptyDevice(position)) {
        	// EMPTY DEVICE
        	button.setCompoundDrawablesWithIntrinsicBounds(DeviceEnum.EMPTY.getLeftIcon(), 0, 0, 0);
        	button.setText(R.string.device_available);
        	button.setTextColor(devicesActivity.getResources().getColor(R.color.device_text_default));
        	button.setBackgroundResource(R.drawable.devices_list_entry_default_selector);
        } else {
        	Device device = devices.getDevices().get(position);
        	DeviceEnum assignedDevice = DeviceEnum.getDeviceEnumForName(device.getDeviceType());
        	button.setText(device.getFriendlyName());
        	// New styling takes precedence: a device that is the user's own, while a registration
        	// happened this session, shows as new even if it is also suspended.
        	if(devicesActivity.isMyDevice(device) && ((SkyCloudApplication)devicesActivity.getApplication()).isRegisterdDeviceInThisSession()) {
        		// NEW DEVICE
        		button.setTextColor(devicesActivity.getResources().getColor(R.color.device_text_new));
        		button.setBackgroundResource(R.drawable.devices_list_entry_new_selector);
        		button.setCompoundDrawablesWithIntrinsicBounds(assignedDevice.getLeftIcon(), 0, assignedDevice.getRightIconNew(), 0);
        	} else if (devicesActivity.isDeviceSuspended(device)) {
        		// SUSPENDED DEVICE
        		button.setTextColor(devicesActivity.getResources().getColor(R.color.device_text_suspended));
        		button.setBackgroundResource(R.drawable.devices_list_entry_suspended_selector);
        		button.setCompoundDrawablesWithIntrinsicBounds(assignedDevice.getLeftIconSuspended(), 0, assignedDevice.getRightIconSuspended(), 0);
        	} else {
        		// ASSIGNED DEVICE
            	button.setTextColor(devicesActivity.getResources().getColor(R.color.device_text_default));
        		button.setBackgroundResource(R.drawable.devices_list_entry_default_selector);
        		button.setCompoundDrawablesWithIntrinsicBounds(assignedDevice.getLeftIcon(), 0, assignedDevice.getRightIcon(), 0);
        	}	
        }
        return view;
	}
}
