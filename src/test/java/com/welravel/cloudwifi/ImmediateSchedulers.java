package com.welravel.cloudwifi;

import rx.Scheduler;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * io and new-thread work runs on the calling thread in tests; computation keeps RxJava's own pool, since RxJava's
 * object pools schedule a periodic task there that would block the calling thread forever. pom.xml names this class
 * to RxJava (rxjava.plugin.RxJavaSchedulersHook.implementation) for every test run.
 */
public final class ImmediateSchedulers extends RxJavaSchedulersHook {

    @Override
    public Scheduler getIOScheduler() {
        // Work subscribed on io runs inline, so its result arrives before subscribe returns.
        return Schedulers.immediate();
    }

    @Override
    public Scheduler getNewThreadScheduler() {
        return Schedulers.immediate();
    }
}
