package ru.pelraro.notify.core.storage;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Whether this installation already has its instance id.
 */
public final class InstanceStorage {

    private InstanceStorage() {
    }

    public static boolean hasInstance(@NonNull Context context) {
        return context.getSharedPreferences(StorageIds.PREFS, Context.MODE_PRIVATE).contains(StorageIds.KEY);
    }
}
