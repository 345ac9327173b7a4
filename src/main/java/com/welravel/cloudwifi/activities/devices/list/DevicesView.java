/*
 * Callbacks the presenter uses to drive the device list screen, on top of the progress methods
 * from ProgressView.
 */
package com.welravel.cloudwifi.activities.devices.list;

import com.welravel.cloudwifi.activities.ProgressView;
import com.welravel.cloudwifi.app_core.model.Device;

import java.util.List;

public interface DevicesView extends ProgressView {
    void showDevices(List<Device> devices);

    void showRegisterPrompt(int deviceLimit);

    void showMessage(String msg);

    void showErrorView();

    void hideRegisterPanel();

    void showMaxDevicesReached();
}
