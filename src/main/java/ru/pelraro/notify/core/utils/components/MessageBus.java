package ru.pelraro.notify.core.utils.components;

import android.os.Message;

import java.util.List;

/**
 * The notify message bus: listeners subscribe to message types, and each posted message is
 * delivered, on the core worker thread, to every listener of its type.
 */
public interface MessageBus {

    void subscribe(List<BusMessageType> types, MessageBusListener listener);

    /** Queues the message for delivery on the core worker thread. */
    void post(Message message);

    /** Delivers the message to its listeners at once, on the calling thread. */
    void dispatch(Message message);
}
