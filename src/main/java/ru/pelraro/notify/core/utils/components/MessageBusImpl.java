/*
 * Routes typed messages between components: post() hands a message to the core worker's handler,
 * and dispatch() resolves its type and calls each listener subscribed to that type. subscribe()
 * and dispatch() share one map of per-type listener lists and lock on it. dispatch() calls the
 * listeners only after copying the list and releasing the lock.
 */
package ru.pelraro.notify.core.utils.components;

import android.os.Message;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.CoreWorker;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;

/**
 * MessageBus on top of the core worker: post() queues a message on the worker's handler, which
 * hands it back to dispatch(), and dispatch() calls every listener subscribed to its type.
 */
public final class MessageBusImpl implements MessageBus {

    /**
     * get() is called on every post(), never in the constructor, so building the bus does not
     * resolve the worker.
     */
    private final Provider<CoreWorker> worker;
    /**
     * Each list holds a listener at most once. Reads and writes always lock on this map.
     */
    private final Map<BusMessageType, List<MessageBusListener>> listeners = new EnumMap<>(BusMessageType.class);

    public MessageBusImpl(Provider<CoreWorker> worker) {
        this.worker = worker;
    }

    @Override
    public void subscribe(List<BusMessageType> types, MessageBusListener listener) {
        synchronized (listeners) {
            for (BusMessageType type : types) {
                List<MessageBusListener> list = listeners.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(type, list);
                }
                // The check uses equals(), so subscribing the same listener to a type twice keeps
                // one entry, and it is called once per message.
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    @Override
    public void post(Message message) {
        worker.get().getCallbacks().sendMessage(message);
    }

    @Override
    public void dispatch(Message message) {
        // An out-of-range what throws IllegalArgumentException here, before any listener is
        // called.
        final BusMessageType type = MessageBusUtils.getMessageType(message, "MessageBus");
        final List<MessageBusListener> targets;
        synchronized (listeners) {
            final List<MessageBusListener> list = listeners.get(type);
            // The copy lets listeners run outside the lock. A listener that subscribes during
            // dispatch then neither blocks on the lock nor changes the list being iterated.
            targets = list == null ? new ArrayList<MessageBusListener>() : new ArrayList<>(list);
        }
        if (targets.isEmpty()) {
            Logger.verbose("MessageBus", "No listener for %s", type);
            return;
        }
        for (MessageBusListener listener : targets) {
            // A RuntimeException from one listener is logged and the remaining listeners still get
            // the message.
            try {
                listener.handleMessage(message);
            } catch (RuntimeException e) {
                ErrorLogger.log("MessageBus", e, "Listener %s failed on %s", listener, type);
            }
        }
    }
}
