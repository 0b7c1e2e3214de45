package ru.pelraro.notify.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Preferences kept in memory and written to a SharedPreferences file on commit (at once) or
 * schedule (in the background). Every value is stored as text, so a value written as a number can
 * be read as text and the other way round.
 */
public abstract class BaseStorage implements PreferenceEditor {

    private final SharedPreferences preferences;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> changed = new HashMap<>();
    private final Set<String> removed = new HashSet<>();

    public BaseStorage(@NonNull Context context, @NonNull String prefsKey) {
        this.preferences = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() != null) {
                values.put(entry.getKey(), entry.getValue().toString());
            }
        }
    }

    @Nullable
    @Override
    public synchronized String getString(@NonNull String key) {
        return values.get(key);
    }

    @Nullable
    @Override
    public synchronized Integer getInteger(@NonNull String key, @Nullable Integer defaultValue) {
        final String value = values.get(key);
        try {
            return value == null ? defaultValue : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Nullable
    @Override
    public synchronized Long getLong(@NonNull String key, @Nullable Long defaultValue) {
        final String value = values.get(key);
        try {
            return value == null ? defaultValue : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public PreferenceEditor putInt(@NonNull String key, int value) {
        return putString(key, Integer.toString(value));
    }

    @Override
    public PreferenceEditor putLong(@NonNull String key, long value) {
        return putString(key, Long.toString(value));
    }

    @Override
    public synchronized PreferenceEditor putString(@NonNull String key, @NonNull String value) {
        values.put(key, value);
        changed.put(key, value);
        removed.remove(key);
        return this;
    }

    @Override
    public synchronized PreferenceEditor remove(@NonNull String key) {
        values.remove(key);
        changed.remove(key);
        removed.add(key);
        return this;
    }

    private synchronized SharedPreferences.Editor takeChanges() {
        final SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : changed.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        for (String key : removed) {
            editor.remove(key);
        }
        changed.clear();
        removed.clear();
        return editor;
    }

    /** Writes the changes in the background. */
    @Override
    public void apply() {
        schedule();
    }

    /** Writes the changes before returning. */
    @Override
    public void commit() {
        takeChanges().commit();
    }

    /** Writes the changes in the background; subclasses may delay the write. */
    public void schedule() {
        takeChanges().apply();
    }

    /** Writes the changes now, without a delay. */
    public void flush() {
        schedule();
    }
}
