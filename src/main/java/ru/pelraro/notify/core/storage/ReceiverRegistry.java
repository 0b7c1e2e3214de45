/*
 * Reference-counts observers of network state: the network state receiver is enabled when the
 * first observer is added and disabled when the last one is removed, and every change to the set
 * happens under the class lock.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashSet;

import ru.pelraro.notify.core.utils.network.NetworkStateReceiver;

public class ReceiverRegistry {
    // The network receiver stays enabled while at least one observer is registered.
    private static final HashSet<Object> registeredObservers = new HashSet<>();

    static void unregister(@NonNull Context context, @NonNull Object obj) {
        synchronized (ReceiverRegistry.class) {
            // Removing an owner that was never added changes nothing.
            if (registeredObservers.remove(obj) && registeredObservers.isEmpty()) {
                NetworkStateReceiver.disable(context);
            }
        }
    }

    static void register(@NonNull Context context, @NonNull Object obj, int flags) {
        // Only bit 0 of the flags requests network tracking. For example, flags 3 adds the owner
        // and flags 2 does nothing; registering the same owner again neither duplicates it nor
        // re-enables the receiver.
        if (flags != 0) {
            synchronized (ReceiverRegistry.class) {
                if ((flags & 1) == 1 && registeredObservers.add(obj) && registeredObservers.size() == 1) {
                    NetworkStateReceiver.enable(context);
                }
            }
        }
    }
}
