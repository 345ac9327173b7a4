/*
 * Drives the settings screen. It reads sign-in state from the AuthManager, checks whether this
 * device's MAC address is among the account's registered devices, and runs a hotspot sync.
 * Device-list and sync results are observed on the injected scheduler, and the SettingsView is
 * updated there. refresh and toggleSignIn run the same account-to-status steps; updateHotspots is
 * separate from them.
 */
package com.welravel.cloudwifi.activities.settings;

import android.app.Activity;
import rx.Observable.Transformer;

import com.welravel.android.shared.accountmanager.library.centralservices.SkyAccount;
import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.app_core.model.Device;
import com.welravel.cloudwifi.app_core.repository.DeviceRepository;
import com.welravel.cloudwifi.app_core.repository.HotspotRepository;
import com.welravel.cloudwifi.auth.AuthCallback;
import com.welravel.cloudwifi.auth.AuthManager;
import com.welravel.cloudwifi.location.WifiConnector;

import rx.internal.operators.OperatorDelay;
import rx.Scheduler;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SettingsPresenter {
	final DeviceRepository deviceRepository;
	private final AuthManager authManager;
	final SettingsView view;
	private final Activity activity;
	final WifiConnector wifiConnector;
	private final HotspotRepository hotspotRepository;
	/**
	 * Decides the thread on which device and sync results are delivered. Unlike the other
	 * collaborators, it is not final and is package-visible.
	 */
	Scheduler scheduler;

	public SettingsPresenter(SettingsView view, Activity activity, AuthManager authManager,
			                    DeviceRepository deviceRepository, WifiConnector wifiConnector,
			                    HotspotRepository hotspotRepository, Scheduler scheduler) {
		this.view = view;
		this.activity = activity;
		this.authManager = authManager;
		this.deviceRepository = deviceRepository;
		this.wifiConnector = wifiConnector;
		this.hotspotRepository = hotspotRepository;
		this.scheduler = scheduler;
	}

	public final void refresh() {
		// When signed out, no network call is made and the view is reset at once. When signed in,
		// the account is fetched first, since the device list needs its OAuth token.
		if (this.authManager.isSignedIn()) {
			this.authManager.fetchAccount(this.activity, new AuthCallback() {
				@Override
				public void onAccountReceived(final SkyAccount account) {
					view.showSignedIn(account.getEmail());
					deviceRepository.listDevices(account.getOAuthToken()).observeOn(scheduler).subscribe(new rx.functions.Action1<List<Device>>() {
						@Override
						public void call(List<Device> devices) {
							// Registered only if a listed device's MAC matches this device's,
							// ignoring case, so a lower-case stored address still matches an
							// upper-case local one. An empty list gives not registered, and a
							// failed call gives unknown.
							boolean isRegistered = false;
							for (Device device : devices) {
								if (wifiConnector.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
									isRegistered = true;
									break;
								}
							}
							view.showStatus(isRegistered ? R.string.settings_registered : R.string.settings_not_registered);
						}
					}, new rx.functions.Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							view.showStatus(R.string.settings_status_unknown);
						}
					});
				}

				@Override
				public void onComplete(boolean notEligible) {

				}
			});
		}
		else {
			view.showSignedOut();
			view.showStatus(R.string.settings_status_unknown);
		}
	}

	public final void toggleSignIn() {
		if (this.authManager.isSignedIn()) {
			// The view is reset right after signOut, without waiting for any callback.
			this.authManager.signOut(this.activity);
			view.showSignedOut();
			view.showStatus(R.string.settings_status_unknown);
		}
		else {
			// Signing in reuses fetchAccount. A received account goes through the same status
			// steps as refresh, while onComplete reports why no account arrived.
			this.authManager.fetchAccount(this.activity, new AuthCallback() {
				@Override
				public void onAccountReceived(final SkyAccount account) {
					view.showSignedIn(account.getEmail());
					deviceRepository.listDevices(account.getOAuthToken()).observeOn(scheduler).subscribe(new rx.functions.Action1<List<Device>>() {
						@Override
						public void call(List<Device> devices) {
							boolean isRegistered = false;
							for (Device device : devices) {
								if (wifiConnector.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
									isRegistered = true;
									break;
								}
							}
							view.showStatus(isRegistered ? R.string.settings_registered : R.string.settings_not_registered);
						}
					}, new rx.functions.Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							view.showStatus(R.string.settings_status_unknown);
						}
					});
				}

				@Override
				public void onComplete(boolean notEligible) {
					// Reaching onComplete without an account counts as signed out: notEligible
					// means the sign-in worked but gave no usable account; otherwise it failed.
					view.showSignedOut();
					if (notEligible) {
						view.showNotEligible();
					}
					else {
						view.showSignInFailed();
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public final void updateHotspots() {
		this.view.showLoading();
		// Counted in seconds, per the TimeUnit below. The OperatorDelay lifted onto the sync is
		// built with this value on the computation scheduler.
		final int initialDelay = 1;
		rx.Observable<Integer> hotspotSyncResult = hotspotRepository.syncHotspots(0.0,0.0);
		// Sets the schedulers of the sync and wraps it in an operator timed by initialDelay seconds
		((rx.Observable) new Transformer() {
			@Override
			public Object call(Object o) {
				// The sync subscribes on the io scheduler so its work stays off the main thread.
				// It is observed on the injected scheduler, where the view can be touched.
				rx.Observable source = ((rx.Observable) o).subscribeOn(Schedulers.io()).observeOn(scheduler);
				return source.lift(new OperatorDelay(source, initialDelay, TimeUnit.SECONDS, Schedulers.computation()));
			}
		}.call(hotspotSyncResult))
			.subscribe(new rx.functions.Action1<Integer>() {
				@Override
				public void call(Integer integer) {
					view.showHotspotUpdateResult(integer);
				}
			}, new rx.functions.Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// Passing 0 still closes the loading dialog opened above before the error
					// toast appears. Without it, the dialog would stay up.
					view.showHotspotUpdateResult(0);
					view.showGenericError();
				}
			});
	}
}
