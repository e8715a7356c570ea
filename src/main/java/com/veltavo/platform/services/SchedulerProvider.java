/*
 * Gives the RxJava schedulers: the shared io and computation pools, and one main-thread scheduler
 * that posts each task through a Handler on the main looper.
 */
package com.veltavo.platform.services;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the screens subscribe and observe on.
 */
public class SchedulerProvider {
    private final Scheduler _mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler computation() {
        return Schedulers.computation();
    }

    public Scheduler mainThread() {
        return _mainThread;
    }
}
