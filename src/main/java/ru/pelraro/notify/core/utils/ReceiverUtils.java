package ru.pelraro.notify.core.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which parts of the library use the process's receivers, and whether each asked to be
 * prepared asynchronously.
 */
public final class ReceiverUtils {

    private static final Map<Object, Boolean> owners = new HashMap<>();

    private ReceiverUtils() {
    }

    public static synchronized void register(@NonNull Context context, @NonNull Object owner, boolean asyncPrepare) {
        owners.put(owner, asyncPrepare);
        Logger.debug("ReceiverUtils", "%d receiver owners", owners.size());
    }

    public static synchronized void unregister(@NonNull Context context, @NonNull Object owner) {
        owners.remove(owner);
    }

    public static synchronized boolean isRegistered(@NonNull Object owner) {
        return owners.containsKey(owner);
    }
}
