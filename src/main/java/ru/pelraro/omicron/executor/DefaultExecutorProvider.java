/*
 * Lazily creates one single-thread executor and returns that same executor on every later call.
 */
package ru.pelraro.omicron.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread, created on first use, so retrievals run one after another.
 */
public class DefaultExecutorProvider implements ExecutorProvider {

    /**
     * Guarded by the synchronized getter. It is created on the first call and never replaced or
     * shut down here.
     */
    private ExecutorService executor;

    @NonNull
    @Override
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                final Thread thread = new Thread(runnable, "omicron-retriever");
                // Daemon threads do not keep the JVM running, so a queued retrieval does not hold
                // the process open.
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
