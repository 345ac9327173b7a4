/*
 * Handles the two actions on the device registration screen: cancelling, and registering a device
 * under a name the user types. The fragment builds it with the view, the bus, the repository, a
 * token and a scheduler. register checks the name, calls the repository and reports back through
 * the view on that scheduler. A cancel and a successful registration both post
 * RegisterFinishedEvent, so bus listeners end the flow the same way in either case.
 */
package com.welravel.cloudwifi.activities.devices.register;

import rx.Scheduler;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.app_core.model.RegisterDevice;
import com.welravel.cloudwifi.app_core.repository.DeviceRepository;
import com.welravel.cloudwifi.app_core.exception.AppException;
import com.welravel.cloudwifi.app_core.exception.ErrorResponseException;
import com.welravel.cloudwifi.events.InvalidOauthTokenEvent;
import com.welravel.cloudwifi.events.RegisterFinishedEvent;
import com.welravel.cloudwifi.location.WifiConnector;
import com.welravel.cloudwifi.util.AppUtils;

public final class DeviceRegisterPresenter {
   final RegisterDeviceView view;
   final com.squareup.otto.Bus bus;
   private final DeviceRepository registerService;
   private final WifiConnector wifiConnector;
   private String userAgent;
   private Scheduler scheduler;
   private String token;

   public DeviceRegisterPresenter(RegisterDeviceView view, com.squareup.otto.Bus bus, DeviceRepository registerService, WifiConnector wifiConnector, String userAgent, Scheduler scheduler, String token) {
      this.view = view;
      this.bus = bus;
      this.registerService = registerService;
      this.wifiConnector = wifiConnector;
      this.userAgent = userAgent;
      this.scheduler = scheduler;
      this.token = token;
   }

   /**
    * Hides the keyboard before posting the event so it does not stay open once the screen closes.
    * No request is started or stopped here.
    */
   public final void cancel() {
      view.hideKeyboard();
      bus.post(new RegisterFinishedEvent());
   }

   public final void register(String name) {
      // A name that fails AppUtils.isValidDeviceName never reaches the repository, and only the
      // invalid-name message is shown.
      if(AppUtils.isValidDeviceName(name)) {
         view.showProgress(R.string.register_device_loading_message);
         // The request carries the name, this device's MAC address and the fixed user agent.
         // Results are delivered on the scheduler given to the constructor.
         registerService.registerDevice(token, new RegisterDevice(name, wifiConnector.getMacAddress(), userAgent)).observeOn(scheduler).subscribe(new rx.functions.Action1() {
            @Override
            public final void call(Object result) {
               // On success the message is shown before the progress indicator is hidden, and the
               // finished event is posted last.
               view.showRegisterSuccess();
               view.hideProgress();
               view.hideKeyboard();
               bus.post(new RegisterFinishedEvent());
            }
         }, new rx.functions.Action1() {
            @Override
            public final void call(Object throwable) {
               Throwable t = (Throwable)throwable;
               // Every error hides progress first, then the error type picks the reaction. An
               // AppException becomes an InvalidOauthTokenEvent carrying its message for bus
               // subscribers. The message of an ErrorResponseException is shown as it is, and any
               // other error gets the generic text.
               view.hideProgress();
               if(t instanceof AppException) {
                  bus.post(new InvalidOauthTokenEvent(t.getMessage()));
               } else if(t instanceof ErrorResponseException) {
                  view.showError(t.getMessage());
               } else {
                  view.showGenericError();
               }

            }
         });
      } else {
         view.showInvalidNameError();
      }

   }
}
