package ru.pelraro.notify.core.api;

import android.os.HandlerThread;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.components.MessageBusCallbacks;
import ru.pelraro.notify.core.utils.components.MessageBusListener;

/**
 * A worker thread with a looper; every message sent to its handler goes to the listener on this
 * thread.
 */
public class CoreWorkerThread extends HandlerThread {

    private final MessageBusListener listener;
    private volatile MessageBusCallbacks handler;

    public CoreWorkerThread(@NonNull String name, @NonNull MessageBusListener listener,
                            @NonNull Thread.UncaughtExceptionHandler exceptionHandler) {
        super(name);
        this.listener = listener;
        setUncaughtExceptionHandler(exceptionHandler);
        start();
    }

    @NonNull
    public MessageBusCallbacks getHandler() {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new MessageBusCallbacks(getLooper(), listener, getName());
                }
            }
        }
        return handler;
    }

    public boolean isWorkerThread() {
        return Thread.currentThread() == this;
    }

    /** Ends the thread once the messages already queued are handled. */
    public void shutdown() {
        quitSafely();
    }

    /** Ends the thread at once, dropping queued messages. */
    public void stopNow() {
        quit();
    }
}
