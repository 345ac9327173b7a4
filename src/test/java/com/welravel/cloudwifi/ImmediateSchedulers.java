package com.welravel.cloudwifi;

import rx.Scheduler;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * RxJava 1's own thread pools read android.os.Build through the system class loader, which fails under Robolectric;
 * so io, computation and new-thread work runs on the calling thread instead. pom.xml names this class to RxJava
 * (rxjava.plugin.RxJavaSchedulersHook.implementation) for every test run.
 */
public final class ImmediateSchedulers extends RxJavaSchedulersHook {

    @Override
    public Scheduler getComputationScheduler() {
        return Schedulers.immediate();
    }

    @Override
    public Scheduler getIOScheduler() {
        return Schedulers.immediate();
    }

    @Override
    public Scheduler getNewThreadScheduler() {
        return Schedulers.immediate();
    }
}
