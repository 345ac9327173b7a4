/*
 * Loads the devices for a token from the repository, receives the result on the given scheduler,
 * and tells the view what to show. On success it checks whether this device's MAC address is in
 * the list, then either hides the register panel, prompts to register, or shows the limit message.
 * A failure either posts an invalid-token event on the bus or shows the error view. The
 * subscription is kept so that unsubscribe can drop a request still running.
 */
package com.welravel.cloudwifi.activities.devices.list;

import android.util.Log;

import rx.Scheduler;
import rx.Subscription;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.exception.AppException;
import com.welravel.cloudwifi.app_core.exception.ErrorResponseException;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.repository.DeviceRepository;
import com.welravel.cloudwifi.events.DeviceRegisteredEvent;
import com.welravel.cloudwifi.events.InvalidOauthTokenEvent;
import com.welravel.cloudwifi.location.WifiConnector;

import java.util.List;

public final class DevicesPresenter {

    final DevicesView view;
    private final DeviceRepository deviceService;
    private Scheduler scheduler;
    private String token;
    final WifiConnector wifiConnector;
    AppPreferences settings;
    com.squareup.otto.Bus bus;
    /**
     * Set only by loadDevices and null until then, which unsubscribe checks.
     */
    private Subscription subscription;

    public DevicesPresenter(DeviceRepository deviceService,
                            WifiConnector wifiConnector,
                            DevicesView view,
                            Scheduler scheduler,
                            com.squareup.otto.Bus bus,
                            String token,
                            AppPreferences settings) {
        this.deviceService = deviceService;
        this.wifiConnector = wifiConnector;
        this.view = view;
        this.scheduler = scheduler;
        this.bus = bus;
        this.token = token;
        this.settings = settings;
    }

    public void loadDevices() {
        view.showProgress(R.string.devices_loading_devices);

        // The list callback and the error callback each end by hiding the progress shown above; the
        // fragment hides it when it unsubscribes a request still running.
        subscription = deviceService.listDevices(token).observeOn(scheduler).subscribe(new rx.functions.Action1<List<Device>>() {
            @Override
            public void call(final List<Device> devices) {
                boolean isRegistered = false;
                // check if we've already registered
                for (Device d : devices) {
                    // The comparison ignores case, so MAC addresses written with upper or lower
                    // case hex letters still match.
                    if (wifiConnector.getMacAddress()
                               .equalsIgnoreCase(d.getMacAddress())) {
                        isRegistered = true;
                        break;
                    }
                }


                view.showDevices(devices);
                // This is the same preference value DeviceListModel uses as its row count.
                int deviceLimit = settings.getMaxDevices();

                // Example: with a limit of 5 and 3 devices not including this one,
                // showRegisterPrompt(5) runs; with 5 such devices, showMaxDevicesReached runs; if
                // this device is in the list, the panel is hidden whatever the count.
                if (isRegistered) {
                    // hide the register panel as not required
                    view.hideRegisterPanel();
                } else {
                    // check if we've registered too many devices.
                    if (devices.size() < deviceLimit) {
                        view.showRegisterPrompt(deviceLimit);
                    } else {
                        view.showMaxDevicesReached();
                    }
                }

                view.hideProgress();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // String.valueOf turns a null message into the text "null" for the log.
                Log.d(this.getClass().getSimpleName(), String.valueOf(throwable.getMessage()));

                // This check comes first, so a throwable that is an AppException never reaches the
                // ErrorResponseException branch; it only hides the progress and posts the event,
                // with no error view.
                if (throwable instanceof AppException) {
                    view.hideProgress();
                    bus.post(new InvalidOauthTokenEvent(throwable.getMessage()));
                } else {
                    if (throwable instanceof ErrorResponseException) {
                        // Only ErrorResponseException messages are toasted; any other failure
                        // shows just the error view.
                        view.showMessage(throwable.getMessage());
                    }

                    view.showErrorView();
                    view.hideProgress();
                }
            }
        });
    }

    public void onRegisterClicked() {
        // Registration is handled by whatever subscribes to the bus; the free rows in the list
        // post the same event.
        bus.post(new DeviceRegisteredEvent());
    }

    /**
     * Stops the callbacks of a request still running, once the view they would update is gone.
     */
    public void unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
