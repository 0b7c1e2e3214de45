/*
 * Debounces saves of a BaseStorage. schedule() reposts a runnable on the worker handler's
 * callbacks after delayMs, and only when it fires does the base class's schedule run. flush() runs
 * the base schedule at once.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.CoreWorkerHandler;

public abstract class DelayedStorage extends BaseStorage {
    private final CoreWorkerHandler api;
    private final int delayMs;
    /**
     * Calls the base schedule directly and so bypasses the debounced override. Example: with
     * delayMs 500 and calls at 0, 100 and 200 ms, it runs once, at about 700 ms.
     */
    private final Runnable scheduledFlush = new Runnable() {
        @Override
        public final void run() {
            DelayedStorage.super.schedule();
        }
    };

    public DelayedStorage(@NonNull CoreWorkerHandler coreWorkerHandler, @NonNull Context context, @NonNull String prefsKey, int delayMs) {
        super(context, prefsKey);
        this.api = coreWorkerHandler;
        this.delayMs = delayMs;
    }

    // Each call postpones the pending write, so bursts of changes are saved once.
    @Override
    public synchronized void schedule() {
        this.api.getCallbacks().removeCallbacks(this.scheduledFlush);
        this.api.getCallbacks().postDelayed(this.scheduledFlush, (long) this.delayMs);
    }

    @Override
    public void flush() {
        super.schedule();
    }
}
