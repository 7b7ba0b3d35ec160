/*
 * Wraps a single-thread executor as an RxJava Scheduler, so work scheduled on it runs one task at
 * a time in submission order.
 */
package de.qualadex.qualadex.util;

import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class DoellkenExecutors {

    public static final Scheduler DOELLKEN_QUEUED_EXECUTOR = Schedulers.from(Executors.newSingleThreadExecutor());

}
