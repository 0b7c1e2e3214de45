/*
 * Contract for registering an owner's receivers and removing them again; DefaultReceiverController
 * implements it.
 */
package ru.pelraro.notify.core.storage;

import androidx.annotation.NonNull;

public interface ReceiverController {
    void register(@NonNull Object owner, boolean asyncPrepare, int userNetworkFlags);

    void unregister(@NonNull Object owner);
}
