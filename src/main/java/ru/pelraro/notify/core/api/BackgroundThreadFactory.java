/*
 * Builds the threads for the background pool of WorkerThreadPool. Each thread gets a numbered
 * name, a raised priority and the pool's uncaught exception handler.
 */
package ru.pelraro.notify.core.api;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class BackgroundThreadFactory implements ThreadFactory {

    final WorkerThreadPool worker;

    private final AtomicInteger threadCounter;

    BackgroundThreadFactory(WorkerThreadPool worker) {
        this.worker = worker;

        threadCounter = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(@NonNull final Runnable r) {
        final Thread thread = new Thread(r);

        // The counter is incremented before it is read, so the names run
        // notify_core_background_worker1, 2 and upward, one number for each thread created.
        thread.setName("notify_core_background_worker" + threadCounter.incrementAndGet());
        // NORM_PRIORITY is 5, so these threads run at 8, above normal and below the maximum of 10.
        thread.setPriority(Thread.NORM_PRIORITY + 3);
        // Read when each thread is made, not in the constructor. WorkerThreadPool assigns this
        // field before it creates the factory, so it is already set.
        thread.setUncaughtExceptionHandler(worker.uncaughtExceptionHandler);

        return thread;
    }

}
