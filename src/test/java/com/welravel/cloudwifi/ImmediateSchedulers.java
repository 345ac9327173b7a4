package com.welravel.cloudwifi;

import rx.Scheduler;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * io and new-thread work runs on the calling thread in tests; computation keeps RxJava's own pool (its ring buffers
 * schedule a periodic task there, which would never return on the calling thread). pom.xml names this class to RxJava
 * (rxjava.plugin.RxJavaSchedulersHook.implementation) for every test run.
 */
public final class ImmediateSchedulers extends RxJavaSchedulersHook {

    @Override
    public Scheduler getIOScheduler() {
        return Schedulers.immediate();
    }

    @Override
    public Scheduler getNewThreadScheduler() {
        return Schedulers.immediate();
    }
}
