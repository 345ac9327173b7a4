/*
 * Runs the device list screen. onCreateView inflates the layout, finds its widgets, builds a
 * DevicesPresenter with the token from the arguments and starts loading. The presenter then calls
 * back through the DevicesView methods to fill the list, switch the register panel between prompt
 * and limit message, or show errors. The widget fields are set only in onCreateView, so every
 * callback depends on it having run first. onDestroyView unsubscribes the presenter so a late
 * response cannot reach a view that is gone.
 */
package com.welravel.cloudwifi.activities.devices.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseFragment;
import com.welravel.cloudwifi.activities.devices.list.adapter.DeviceListModel;
import com.welravel.cloudwifi.activities.devices.list.adapter.DevicesAdapter;
import com.welravel.cloudwifi.app_core.model.Device;

import java.util.List;

public final class DevicesFragment extends BaseFragment implements DevicesView {
    private DevicesAdapter adapter;
    private ListView deviceList;
    private LinearLayout registerLayout;
    private Button registerButton;
    private TextView userMessage;
    private LinearLayout errorView;
    DevicesPresenter presenter;

    public DevicesFragment() {
    }

    /**
     * Stores the token under the "token" key, which onCreateView reads back when it builds the
     * presenter.
     */
    public static DevicesFragment newInstance(String token) {
        DevicesFragment fragment = new DevicesFragment();

        Bundle args = new Bundle();
        args.putString("token", token);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void showDevices(List<Device> devices) {
        // A new adapter is built on each call, so each load replaces the whole list; the model
        // also reads the device limit from the preferences to decide how many rows there are.
        adapter = new DevicesAdapter(getActivity(), new DeviceListModel(devices, getPreferences(), getBus()));

        deviceList.setAdapter(adapter);
    }

    @Override
    public void showRegisterPrompt(int deviceLimit) {
        // The resource string is a format pattern; deviceLimit fills its placeholder, so a limit
        // of 5 puts 5 into the message.
        String message = String
                .format(getActivity().getResources().getString(R.string.devices_list_register), deviceLimit);

        registerLayout.setVisibility(View.VISIBLE);
        // The button must be made visible again because showMaxDevicesReached hides it, and both
        // methods share the same panel.
        registerButton.setVisibility(View.VISIBLE);
        userMessage.setText(message);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRegisterPanel() {
        registerLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMaxDevicesReached()
    {
        registerLayout.setVisibility(View.VISIBLE);
        // Hiding the button leaves the panel showing only the limit message.
        registerButton.setVisibility(View.GONE);
        userMessage.setText(R.string.devices_register_max_reached_error_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devices_list, container, false);

        deviceList = (ListView) view.findViewById(R.id.devices_list);
        registerLayout = (LinearLayout) view.findViewById(R.id.devices_list_register);
        registerButton = (Button) view.findViewById(R.id.devices_register_button);
        userMessage = (TextView) view.findViewById(R.id.devices_user_message);
        errorView = (LinearLayout) view.findViewById(R.id.devices_error_view);

        // The presenter gets this fragment as its view and the main-thread scheduler, so its
        // callbacks touch widgets on the UI thread; the token comes from the arguments that
        // newInstance sets.
        presenter = new DevicesPresenter(
                getAppCore().deviceRepository(),
                getWifiConnector(),
                this,
                rx.android.schedulers.AndroidSchedulers.mainThread(),
                getBus(),
                getArguments()
                       .getString("token"),
                getPreferences()
        );

        // Loading starts only after every widget field is assigned, because the callbacks write to
        // them.
        presenter.loadDevices();

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRegisterClicked();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending callbacks; the progress is then hidden here, since the success and
        // error callbacks that would hide it may no longer run.
        presenter.unsubscribe();
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
