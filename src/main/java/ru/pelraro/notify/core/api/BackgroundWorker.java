package ru.pelraro.notify.core.api;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.components.MessageBusListener;

/**
 * A worker thread of its own for a component that must not block the core worker.
 */
public final class BackgroundWorker extends CoreWorkerThread {

    public BackgroundWorker(@NonNull String name, @NonNull MessageBusListener listener,
                            @NonNull Thread.UncaughtExceptionHandler exceptionHandler) {
        super(name, listener, exceptionHandler);
    }
}
