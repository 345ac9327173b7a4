/*
 * Callbacks DeviceInfoPresenter uses to update the screen; showing and hiding progress come from
 * ProgressView.
 */
package com.welravel.cloudwifi.activities.devices.info;

import com.welravel.cloudwifi.activities.ProgressView;
import com.welravel.cloudwifi.activities.devices.list.adapter.DeviceDetails;

public interface DeviceInfoView extends ProgressView {
    void showDevice(DeviceDetails deviceDetails);
    void showError(String message);
    void showName(String name);
    void showRemoveSuccess();
    void showRenameSuccess();
    void showGenericError();
}
