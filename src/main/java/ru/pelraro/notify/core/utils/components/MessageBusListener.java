package ru.pelraro.notify.core.utils.components;

import android.os.Message;

/**
 * Receives bus messages on the thread of the worker that delivers them.
 */
public interface MessageBusListener {
    /** True when the listener handled the message. */
    boolean handleMessage(Message message);
}
