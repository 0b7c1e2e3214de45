/*
 * Runs work no caller waits on, on one shared cached pool that reuses idle threads; new threads
 * are daemons named omicron-background, so pending work never holds the JVM open.
 */
package ru.pelraro.omicron.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work that nobody waits for.
 */
public final class Threads {

    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "omicron-background");
        thread.setDaemon(true);
        return thread;
    });

    private Threads() {
    }

    public static void execute(final Runnable runnable) {
        executor.execute(runnable);
    }
}
