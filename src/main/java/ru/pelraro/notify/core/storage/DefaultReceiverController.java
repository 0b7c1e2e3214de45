/*
 * Registers and unregisters an owner in two places in turn: with ReceiverUtils for the given
 * context, then with ReceiverRegistry, which uses the network flags to decide whether the network
 * state receiver is enabled.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.ReceiverUtils;

public class DefaultReceiverController implements ReceiverController {
    private final Context context;

    /**
     * Package-private, so instances are created from within the storage package.
     */
    DefaultReceiverController(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void unregister(@NonNull Object owner) {
        ReceiverUtils.unregister(this.context, owner);
        ReceiverRegistry.unregister(this.context, owner);
    }

    @Override
    public void register(@NonNull Object owner, boolean asyncPrepare, int userNetworkFlags) {
        ReceiverUtils.register(this.context, owner, asyncPrepare);
        ReceiverRegistry.register(this.context, owner, userNetworkFlags);
    }
}
