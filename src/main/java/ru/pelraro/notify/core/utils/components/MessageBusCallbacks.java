package ru.pelraro.notify.core.utils.components;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ru.pelraro.notify.core.utils.ErrorLogger;

/**
 * The Handler of a worker thread: each message it receives goes to the worker's listener.
 */
public final class MessageBusCallbacks extends Handler {

    private final MessageBusListener listener;
    private final String name;

    public MessageBusCallbacks(Looper looper, MessageBusListener listener, String name) {
        super(looper);
        this.listener = listener;
        this.name = name;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.handleMessage(msg);
    }

    public boolean isCurrentThread() {
        return getLooper().getThread() == Thread.currentThread();
    }

    /** Sends a copy of the message, so that a message being handled can be passed on. */
    public boolean postSafely(Message message) {
        try {
            return sendMessage(Message.obtain(message));
        } catch (RuntimeException e) {
            ErrorLogger.log(name, e, "Failed to post message %s", message);
            return false;
        }
    }
}
