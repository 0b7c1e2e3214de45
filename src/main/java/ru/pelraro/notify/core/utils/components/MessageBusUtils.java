/*
 * Packs a type and arguments into a Message and reads them back. createMessage's packing rule (one
 * argument stored bare, several as an Object[]) is what getArg's indexing follows. getMessageType
 * maps what back to a type and can log the message.
 */
package ru.pelraro.notify.core.utils.components;

import android.os.Message;

import java.util.List;
import java.util.Map;

import ru.pelraro.notify.core.utils.Logger;

/**
 * Builds and reads bus messages. Message.what is the BusMessageType ordinal; Message.obj is the
 * single argument, or an Object[] when there are several.
 */
public final class MessageBusUtils {

    /**
     * EXTENDED makes getMessageType log the type and its arguments at verbose level; NONE logs
     * nothing.
     */
    public enum TraceType {
        NONE,
        EXTENDED,
    }

    /**
     * Cached once because values() returns a new array on each call. what is an ordinal index into
     * this array.
     */
    private static final BusMessageType[] TYPES = BusMessageType.values();

    private MessageBusUtils() {
    }

    public static Message createMessage(BusMessageType type, Object... args) {
        final Message message = new Message();
        message.what = type.ordinal();
        // With no arguments varargs passes an empty array, not null, so obj becomes an empty
        // Object[] and getArg at index 0 returns null.
        if (args != null) {
            // Example: createMessage(t, "a", 5) stores ["a", 5], and getArg(m, Integer.class, 1)
            // returns 5. createMessage(t, "a") stores "a" itself.
            message.obj = args.length == 1 ? args[0] : args;
        }
        return message;
    }

    public static BusMessageType getMessageType(Message message, String tag) {
        return getMessageType(message, tag, TraceType.NONE);
    }

    public static BusMessageType getMessageType(Message message, String tag, TraceType trace) {
        // Checked before indexing, so a bad what gives IllegalArgumentException with its value
        // rather than an array index error.
        if (message.what < 0 || message.what >= TYPES.length) {
            throw new IllegalArgumentException("Unknown bus message type " + message.what);
        }
        final BusMessageType type = TYPES[message.what];
        if (trace == TraceType.EXTENDED) {
            Logger.verbose(tag, "handle %s (%s)", type, message.obj instanceof Object[]
                    ? java.util.Arrays.toString((Object[]) message.obj) : message.obj);
        }
        return type;
    }

    /** The message's single argument, or null when it carries none. */
    public static <T> T getArg(Message message, Class<T> cls) {
        // Reads index 0 untyped, then casts. A wrong class gives ClassCastException, while null
        // passes the cast.
        final Object value = getArg(message, Object.class, 0);
        return cls.cast(value);
    }

    /** The argument at index, or null when the message does not carry that many. */
    public static <T> T getArg(Message message, Class<T> cls, int index) {
        final Object value;
        if (message.obj instanceof Object[]) {
            final Object[] args = (Object[]) message.obj;
            // An index past the end gives null instead of throwing.
            value = index < args.length ? args[index] : null;
        } else {
            // A bare argument answers only index 0; any other index gives null.
            value = index == 0 ? message.obj : null;
        }
        return cls.cast(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getListArg(Message message, Class<T> cls) {
        // Only the container is checked as a List. Element types are not checked, so a mismatch
        // fails where an element is used.
        return (List<T>) getArg(message, List.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getListArg(Message message, Class<T> cls, int index) {
        return (List<T>) getArg(message, List.class, index);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> getMapArg(Message message, Class<K> key, Class<V> value, int index) {
        return (Map<K, V>) getArg(message, Map.class, index);
    }
}
