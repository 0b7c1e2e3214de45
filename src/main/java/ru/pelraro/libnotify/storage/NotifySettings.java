/*
 * Settings store named NOTIFY_SETTINGS, built on DelayedStorage with the core worker handler and
 * context, which passes 1000 as the base class's last argument.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.storage.DelayedStorage;

public final class NotifySettings extends DelayedStorage {

    NotifySettings(@NonNull final CoreWorkerHandler workerHandler, @NonNull final Context context) {
        super(workerHandler, context, "NOTIFY_SETTINGS", 1000);
    }
}
