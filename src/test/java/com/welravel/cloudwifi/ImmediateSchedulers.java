package com.welravel.cloudwifi;

import rx.Scheduler;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

/**
 * RxJava 1's own thread pools read android.os.Build through the system class loader, which fails under Robolectric;
 * so io and new-thread work runs on the calling thread instead (computation keeps its pool: RxJava's own periodic
 * upkeep runs there, and RxOnAndroid lets it start). pom.xml names this class to RxJava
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
