/*
 * Runs the device details screen for a DeviceInfoView: it parses the serialized device, shows it,
 * and sends remove and rename requests to DeviceRepository with the stored token. load must run
 * first, since both requests read the parsed device's id. A rename starts from a
 * StatusMessageEvent on the bus, delivered only between register and unregister. Each request
 * reports progress, success or an error to the view, with results observed on the given scheduler.
 */
package com.welravel.cloudwifi.activities.devices.info;

import rx.Scheduler;
import rx.Subscription;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.devices.list.adapter.DeviceDetails;
import com.welravel.cloudwifi.activities.devices.list.adapter.DeviceMapper;
import com.welravel.cloudwifi.app_core.exception.AppException;
import com.welravel.cloudwifi.app_core.exception.ErrorResponseException;
import com.welravel.cloudwifi.app_core.model.DeleteDeviceResponse;
import com.welravel.cloudwifi.app_core.model.RenameDeviceResponse;
import com.welravel.cloudwifi.app_core.repository.DeviceRepository;
import com.welravel.cloudwifi.events.InvalidOauthTokenEvent;
import com.welravel.cloudwifi.events.RegisterFinishedEvent;
import com.welravel.cloudwifi.events.StatusMessageEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public final class DeviceInfoPresenter {

    DeviceInfoView view;
    private final String token;
    /**
     * Kept as the raw string; it is parsed only in load.
     */
    private final String deviceObject;
    private DeviceRepository deviceService;
    /**
     * device parsed from the serialized device object
     */
    private DeviceDetails device;
    private final Scheduler scheduler;
    /**
     * Holds only the latest request; starting another replaces it, so unsubscribe stops the most
     * recent one.
     */
    private Subscription subscription;

    public DeviceInfoPresenter(DeviceInfoView view, String token, String deviceObject, DeviceRepository deviceService, Scheduler scheduler, Bus bus) {
        this.view = view;
        this.token = token;
        this.deviceObject = deviceObject;
        this.deviceService = deviceService;
        this.scheduler = scheduler;
        this.bus = bus;
    }

    final Bus bus;

    /**
     * Parses the serialized device object and hands it off to the view to be displayed
     */
    public void load() {
        // Until this runs, device is null and removeDevice or renameDeviceEvent would fail on
        // getDeviceId.
        device = new DeviceMapper().parseDevice(deviceObject);
        view.showDevice(device);
    }

    public void register() {
        bus.register(this);
    }

    public void unregister() {
        bus.unregister(this);
    }

    public void removeDevice() {
        // Every outcome below calls hideProgress; the fragment hides it when it unsubscribes a
        // request still running.
        view.showProgress(R.string.devices_removing);
        // observeOn moves the callbacks onto scheduler, so with the main-thread scheduler the view
        // is updated on the UI thread.
        subscription = deviceService.deleteDevice(token, device.getDeviceId())
                .observeOn(scheduler)
                .subscribe(new rx.functions.Action1<DeleteDeviceResponse>() {
                    @Override
                    public void call(DeleteDeviceResponse response) {
                        view.showRemoveSuccess();
                        view.hideProgress();
                        // Tells other bus subscribers the removal finished, after the view has
                        // been updated.
                        bus.post(new RegisterFinishedEvent());
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        view.hideProgress();
                        // An AppException is treated as an invalid OAuth token and handed to the
                        // bus instead of the view; other errors show their own message or a
                        // generic one.
                        if (error instanceof AppException) {
                            bus.post(new InvalidOauthTokenEvent(error.getMessage()));
                        } else if (error instanceof ErrorResponseException) {
                            view.showError(error.getMessage());
                        } else {
                            view.showGenericError();
                        }
                    }
                });
    }

    /**
     * Otto calls this for each StatusMessageEvent posted while the presenter is registered; the
     * event's message is the new name, such as one submitted through RenamePresenter.
     */
    @Subscribe
    public void renameDeviceEvent(StatusMessageEvent event) {
        view.showProgress(R.string.devices_renaming);
        subscription = deviceService.renameDevice(token, device.getDeviceId(), event.getMessage())
                .observeOn(scheduler)
                .subscribe(new rx.functions.Action1<RenameDeviceResponse>() {
                    @Override
                    public void call(RenameDeviceResponse renameResponse) {
                        view.showRenameSuccess();
                        // The label shows the name the server returns, not the text that was
                        // typed.
                        view.showName(renameResponse.getFriendlyName());
                        view.hideProgress();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        view.hideProgress();
                        // Same error mapping as in removeDevice.
                        if (error instanceof AppException) {
                            bus.post(new InvalidOauthTokenEvent(error.getMessage()));
                        } else if (error instanceof ErrorResponseException) {
                            view.showError(error.getMessage());
                        } else {
                            view.showGenericError();
                        }
                    }
                });
    }

    /**
     * Stops the callbacks of a request still running, once the view they would update is gone.
     */
    public void unsubscribe() {
        // Null until the first request starts, as when the screen closes before any remove or
        // rename.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
