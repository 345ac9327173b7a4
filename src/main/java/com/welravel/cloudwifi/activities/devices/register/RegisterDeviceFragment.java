/*
 * Shows the device registration form and serves as the view for DeviceRegisterPresenter.
 * newInstance stores the token in the fragment arguments. onCreateView inflates the layout, builds
 * the presenter from that token together with the bus, the repository and the Wi-Fi connector, and
 * wires the continue and cancel buttons to register and cancel. The presenter then calls back into
 * the toast, keyboard and progress methods to report each outcome.
 */
package com.welravel.cloudwifi.activities.devices.register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseFragment;

public final class RegisterDeviceFragment extends BaseFragment implements RegisterDeviceView {
   private Button continueButton;
   private Button cancelButton;
   EditText nameInput;
   DeviceRegisterPresenter presenter;

   /**
    * Create the fragment through this factory rather than the constructor. onCreateView reads the
    * token from the "token" argument, and getArguments() returns null when no bundle was set.
    */
   public static RegisterDeviceFragment newInstance(String token) {
      RegisterDeviceFragment fragment = new RegisterDeviceFragment();
      Bundle bundle = new Bundle();
      bundle.putString("token", token);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public final void showError(String message) {
      Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
   }

   @Override
   public final void showInvalidNameError() {
      Toast.makeText(this.getActivity(), R.string.register_device_incorrect_length, Toast.LENGTH_LONG).show();
   }

   @Override
   public final void showRegisterSuccess() {
      Toast.makeText(this.getActivity(), R.string.devices_register_success, Toast.LENGTH_LONG).show();
   }

   /**
    * Uses the window token of nameInput, so it works only after onCreateView has set nameInput and
    * while the fragment is attached to an activity.
    */
   @Override
   public final void hideKeyboard() {
      ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);
   }

   @Override
   public final void showGenericError() {
      Toast.makeText(this.getActivity(), R.string.api_generic_error, Toast.LENGTH_LONG).show();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.devices_register, container, false);
      continueButton = (Button) view.findViewById(R.id.register_continue_button);
      cancelButton = (Button) view.findViewById(R.id.register_cancel_button);
      nameInput = (EditText) view.findViewById(R.id.device_register_name);
      // The main-thread scheduler makes the presenter's success and error callbacks run on the UI
      // thread, where toasts and view changes have to happen.
      presenter = new DeviceRegisterPresenter(this, getBus(), getAppCore().deviceRepository(), getWifiConnector(), com.welravel.cloudwifi.UserAgent.userAgent, rx.android.schedulers.AndroidSchedulers.mainThread(), getArguments().getString("token"));
      continueButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // The raw text is passed on unchanged, and the presenter does the name validation.
            presenter.register(RegisterDeviceFragment.this.nameInput.getText().toString());
         }
      });
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            presenter.cancel();
         }
      });
      return view;
   }
}
