/*
 * Wraps the device web service for callers. Register, delete, rename and list each return an
 * Observable that, when subscribed, calls the service, emits one result and completes. They also
 * turn HTTP failures into app errors: the body is decoded as a PenfoldErrorResponse, 401 becomes
 * an AppException, 400, 403 and 409 become an ErrorResponseException carrying the body, and
 * anything else or any decoding failure passes on the original throwable. Listing also stores the
 * account's device limit in settings. checkEligibility is passed straight through without this
 * error mapping.
 */
package com.welravel.cloudwifi.app_core.repository;

import com.welravel.cloudwifi.app_core.cache.AppPreferences;
import com.welravel.cloudwifi.app_core.model.DeleteDeviceResponse;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.model.Devices;
import com.welravel.cloudwifi.app_core.model.EligibilityCheck;
import com.welravel.cloudwifi.app_core.model.PenfoldErrorResponse;
import com.welravel.cloudwifi.app_core.model.RegisterDevice;
import com.welravel.cloudwifi.app_core.model.RegisterDeviceResponse;
import com.welravel.cloudwifi.app_core.model.RenameDeviceResponse;
import com.welravel.cloudwifi.app_core.exception.AppException;
import com.welravel.cloudwifi.app_core.exception.ErrorResponseException;
import com.welravel.cloudwifi.app_core.web.DeviceService;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public final class DeviceRepository {

    final DeviceService service;
    final AppPreferences settings;
    /**
     * HTTP statuses whose error body is passed on as an ErrorResponseException. A 401 passes on an
     * AppException, any other status the original throwable.
     */
    final List<Integer> errorBodyStatuses = Arrays.asList(400, 403, 409);
    public DeviceRepository(DeviceService service, AppPreferences settings) {
        this.service = service;
        this.settings = settings;
    }

    /**
     * Returns the service Observable unchanged, so its errors reach subscribers as raised by the
     * service, with no mapping.
     */
    public Observable<EligibilityCheck> checkEligibility(final String accessToken) {
        return service.checkEligibility(accessToken);
    }

    public Observable<RegisterDeviceResponse> registerDevice(final String accessToken,final RegisterDevice request) {

        // Observable.create defers the request until subscription; each new subscriber triggers a
        // separate service call.
        return Observable.create(new Observable.OnSubscribe<RegisterDeviceResponse>() {
            @Override
            public void call(final Subscriber<? super RegisterDeviceResponse> subscriber) {
                service.registerDevice(accessToken, request)
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // The service's value is ignored; subscribers get a new empty
                                // RegisterDeviceResponse that only signals success.
                                subscriber.onNext(new RegisterDeviceResponse());
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // The cast sits before the try, so only failures while decoding
                                // the body or reading the status fall into the catch below.
                                RetrofitError re = (RetrofitError) e;
                                try {
                                    PenfoldErrorResponse error = (PenfoldErrorResponse) re.getBodyAs(PenfoldErrorResponse.class);
                                    // With no HTTP response, as for a network failure, this step
                                    // fails inside the try and the catch passes the original error
                                    // on.
                                    int status = re.getResponse().getStatus();

                                    // 401 is checked first and returns, so it never reaches the
                                    // status list; 401 gives an AppException with the body's error
                                    // text, 409 an ErrorResponseException, and 500 the original
                                    // RetrofitError.
                                    if (status == 401) {
                                        subscriber.onError(new AppException(error.getError()));
                                        return;
                                    }

                                    if (errorBodyStatuses.contains(status)) {
                                        subscriber.onError(new ErrorResponseException(error));
                                    } else {
                                        subscriber.onError(e);
                                    }
                                } catch (Exception ex) {
                                    // we couldn't decode the error body, pass through the original exception
                                    subscriber.onError(e);
                                }
                            }
                        });
            }
        });
    }

    public Observable<DeleteDeviceResponse> deleteDevice(final String accessToken, final String macAddress) {

        return Observable.create(new Observable.OnSubscribe<DeleteDeviceResponse>() {
            @Override
            public void call(final Subscriber<? super DeleteDeviceResponse> subscriber) {
                service.deleteDevice(accessToken, macAddress).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // As with registration, only an empty DeleteDeviceResponse is emitted;
                        // nothing from the service's reply is kept.
                        subscriber.onNext(new DeleteDeviceResponse());
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Same error mapping as registerDevice: 401 to AppException, 400/403/409
                        // to ErrorResponseException, the rest unchanged.
                        RetrofitError re = (RetrofitError) throwable;
                        try {
                            PenfoldErrorResponse error = (PenfoldErrorResponse) re.getBodyAs(PenfoldErrorResponse.class);
                            int status = re.getResponse().getStatus();

                            if (status == 401) {
                                subscriber.onError(new AppException(error.getError()));
                                return;
                            }

                            if (errorBodyStatuses.contains(status)) {
                                subscriber.onError(new ErrorResponseException(error));
                            } else {
                                subscriber.onError(throwable);
                            }
                        } catch (Exception ex) {
                            // we couldn't decode the error body, pass through the original exception
                            subscriber.onError(throwable);
                        }
                    }
                });
            }
        });
    }

    public Observable<RenameDeviceResponse> renameDevice(final String accessToken, final String macAddress, final String friendlyName) {

        return Observable.create(new Observable.OnSubscribe<RenameDeviceResponse>() {
            @Override
            public void call(final Subscriber<? super RenameDeviceResponse> subscriber) {
                service.renameDevice(accessToken, macAddress, friendlyName).subscribe(new Action1<RenameDeviceResponse>() {
                    @Override
                    public void call(RenameDeviceResponse response) {
                        // Unlike register and delete, the service's own response object is
                        // forwarded to the subscriber.
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Rename errors map the same way; a body that cannot be decoded leaves the
                        // original throwable.
                        RetrofitError re = (RetrofitError) throwable;
                        try {
                            PenfoldErrorResponse error = (PenfoldErrorResponse) re.getBodyAs(PenfoldErrorResponse.class);
                            int status = re.getResponse().getStatus();

                            if (status == 401) {
                                subscriber.onError(new AppException(error.getError()));
                                return;
                            }

                            if (errorBodyStatuses.contains(status)) {
                                subscriber.onError(new ErrorResponseException(error));
                            } else {
                                subscriber.onError(throwable);
                            }
                        } catch (Exception ex) {
                            // we couldn't decode the error body, pass through the original exception
                            subscriber.onError(throwable);
                        }
                    }
                });
            }
        });
    }

    public Observable<List<Device>> listDevices(final String accessToken) {

        return Observable.create(new Observable.OnSubscribe<List<Device>>() {
            @Override
            public void call(final Subscriber<? super List<Device>> subscriber) {
                service.getDevices(accessToken).subscribe(new Action1<Devices>() {
                    @Override
                    public void call(Devices devices) {
                        // The limit is saved before the list is emitted, so a subscriber reading
                        // settings in onNext already sees the new value.
                        settings.setMaxDevices(devices.getMaxDevices());
                        // Only the device list is emitted; the limit reaches callers through
                        // settings, not through this Observable.
                        subscriber.onNext(devices.getDevices());
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Error mapping matches the other device calls, including passing on the
                        // original error when decoding fails.
                        RetrofitError re = (RetrofitError) throwable;
                        try {
                            PenfoldErrorResponse error = (PenfoldErrorResponse) re.getBodyAs(PenfoldErrorResponse.class);
                            int status = re.getResponse().getStatus();

                            if (status == 401) {
                                subscriber.onError(new AppException(error.getError()));
                                return;
                            }

                            if (errorBodyStatuses.contains(status)) {
                                subscriber.onError(new ErrorResponseException(error));
                            } else {
                                subscriber.onError(throwable);
                            }
                        } catch (Exception ex) {
                            // we couldn't decode the error body, pass through the original exception
                            subscriber.onError(throwable);
                        }
                    }
                });
            }
        });
    }



}
