/*
 * Callback contract for reporting an uncaught throwable on a worker thread; the thread argument
 * may be null.
 */
package ru.pelraro.notify.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public interface CrashHandler {
    @WorkerThread
    void uncaughtException(@Nullable Thread thread, @NonNull Throwable ex);
}
