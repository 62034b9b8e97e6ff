/*
 * Supplies RxJava schedulers: io() is a pool that grows for blocking work, while single() is one
 * shared thread that runs tasks in order.
 */
package com.evravik.noralighting.helpers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Helper that use Scheduler.
 */
public class NoraSchedulersHelper {
    public static Scheduler observeOnSchedulerIO() {
        return Schedulers.io();
    }

    public static Scheduler observeOnSchedulerSingle() {
        return Schedulers.single();
    }
}
