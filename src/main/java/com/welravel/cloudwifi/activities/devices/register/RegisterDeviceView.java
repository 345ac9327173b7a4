/*
 * Callbacks that DeviceRegisterPresenter uses to show results, errors and progress, and to hide
 * the keyboard.
 */
package com.welravel.cloudwifi.activities.devices.register;

import com.welravel.cloudwifi.activities.ProgressView;

public interface RegisterDeviceView extends ProgressView {
   void showError(String message);

   void showInvalidNameError();

   void showRegisterSuccess();

   void hideKeyboard();

   void showGenericError();
}
