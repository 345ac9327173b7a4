/*
 * Shows one device's details and lets the user remove or rename it, with DeviceInfoPresenter doing
 * the work. The fragment reads a token and a serialized device from its arguments, builds the
 * presenter in onCreateView and calls load, which parses the device and calls back showDevice. The
 * presenter is on the bus only between onResume and onPause, so rename events posted from
 * RenameDeviceDialog reach it only then. onDestroyView cancels any request still running, and
 * results come back through the DeviceInfoView methods as labels and toasts.
 */
package com.welravel.cloudwifi.activities.devices.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseFragment;
import com.welravel.cloudwifi.activities.devices.info.rename.RenameDeviceDialog;
import com.welravel.cloudwifi.activities.devices.list.adapter.DeviceDetails;

public final class DeviceInfoFragment extends BaseFragment implements DeviceInfoView {

    private TextView accountId, deviceType, name, dateRegistered;
    private ImageView icon;
    private Button removeButton, renameButton;
    /**
     * Created anew on each onCreateView, so a recreated view gets a fresh presenter that parses
     * the device again.
     */
    DeviceInfoPresenter presenter;

    /**
     * Device currently shown by the view
     */
    DeviceDetails device;

    /**
     * @param device serialized device object
     */
    public static DeviceInfoFragment newInstance(String token, String device) {
        // The token and device go into the arguments Bundle rather than fields so they survive the
        // fragment being recreated; the keys must match the ones read in onCreateView.
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putString("device_object", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, restoring their input only
     * from the arguments.
     */
    public DeviceInfoFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.devices_info, container, false);
        icon = (ImageView) v.findViewById(R.id.device_info_icon);
        name = (TextView) v.findViewById(R.id.device_info_name);
        deviceType = (TextView) v.findViewById(R.id.device_info_device_type);
        dateRegistered = (TextView) v.findViewById(R.id.device_info_date_registered);
        accountId = (TextView) v.findViewById(R.id.device_info_sky_id);
        removeButton = (Button) v.findViewById(R.id.device_info_remove_button);
        renameButton = (Button) v.findViewById(R.id.device_info_rename_button);

        // Callbacks are observed on the Android main thread, so the presenter may update the
        // widgets directly.
        presenter = new DeviceInfoPresenter(this, getArguments().getString("token"), getArguments().getString("device_object"), getAppCore().deviceRepository(), rx.android.schedulers.AndroidSchedulers.mainThread(), getBus());
        // load calls showDevice synchronously, so every widget above must already be found before
        // it runs.
        presenter.load();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the register in onResume, so bus events are not delivered to the presenter while
        // the fragment is paused.
        presenter.unregister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a remove or rename request still running so its callbacks do not reach views that
        // are gone.
        presenter.unsubscribe();
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.register();
    }

    /**
     * Populate UI elements with data from the device object
     */
    @Override
    public void showDevice(final DeviceDetails device) {
        this.device = device;
        icon.setBackgroundResource(device.getIconResource());
        name.setText(device.getName());
        deviceType.setText(device.getDeviceType());
        dateRegistered.setText(device.getDateRegistered());
        accountId.setText(device.getAccountId());

        // The listeners are set again each time showDevice runs, replacing the earlier ones.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question is formatted with the name of the device passed to this call;
                // showName later changes only the label.
                String message = String.format(getActivity().getResources().getString(R.string.devices_removing_question), device.getName());
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button starts the removal; the negative button
                                // has no listener and just closes the dialog.
                                presenter.removeDevice();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown on the child fragment manager; the name entered there comes back to the
                // presenter as a bus event, not through this fragment.
                new RenameDeviceDialog().show(getChildFragmentManager(), "rename");
            }
        });

    }


    @Override
    public void showError(String message) {
        // Used for server error messages the presenter passes through unchanged.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Update the device name
     *
     * @param deviceName new device name
     */
    @Override
    public void showName(String deviceName) {
        name.setText(deviceName);
    }

    @Override
    public void showRemoveSuccess() {
        Toast.makeText(getActivity(), R.string.devices_removing_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRenameSuccess() {
        Toast.makeText(getActivity(), R.string.devices_renaming_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getActivity(), R.string.api_generic_error, Toast.LENGTH_LONG).show();
    }

}
