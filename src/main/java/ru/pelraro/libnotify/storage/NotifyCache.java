/*
 * Instance data store named NOTIFY_CACHE, whose identifier comes from StorageIds for the stored
 * context. The PreferenceEditor arrives as a dagger Lazy, so it need not exist when the store is
 * built.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import dagger.Lazy;

import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.StorageIds;

public final class NotifyCache extends InstanceData {

    NotifyCache(@NonNull final Context context, @NonNull final Lazy<PreferenceEditor> provider) {
        super(context, provider, "NOTIFY_CACHE");
    }

    @Override
    @NonNull
    public String getId() {
        return StorageIds.getStorageId(getContext());
    }
}
