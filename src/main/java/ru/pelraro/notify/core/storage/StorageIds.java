package ru.pelraro.notify.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * The id of this installation of the library: made once, at random, and kept in its own
 * preferences file.
 */
public final class StorageIds {

    static final String PREFS = "NOTIFY_INSTANCE";
    static final String KEY = "instance_id";

    private StorageIds() {
    }

    @NonNull
    public static synchronized String getStorageId(@NonNull Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
