/*
 * Caches a map from id to StorageData in memory. It is loaded once from one JSON string in a
 * PreferenceEditor. It is written back whole, together with the version number, by every save, by
 * a remove that finds its id, and by clear. Subclasses give the lifetime, data class, table key,
 * version and version key. Every public method is synchronized because they all share the lazily
 * built map.
 */
package ru.pelraro.notify.core.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.json.JsonParseException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Objects by id, kept as one JSON table in the preferences. The table is read on first use;
 * objects older than the lifetime, and tables written under another version, are dropped.
 */
public abstract class PreferenceObjectStorage<T extends StorageData> {

    private final PreferenceEditor preferences;
    private Map<String, T> objects;

    protected PreferenceObjectStorage(@NonNull PreferenceEditor preferences) {
        this.preferences = preferences;
    }

    protected abstract long getLifetime();

    protected abstract Class<T> getDataClass();

    protected abstract String getTableName();

    protected abstract int getVersion();

    protected abstract String getVersionKey();

    private Map<String, T> load() {
        // After the first call the cached map is returned, so later changes that others make to
        // the preferences aren't seen.
        if (objects != null) {
            return objects;
        }
        objects = new HashMap<>();
        final Integer version = preferences.getInteger(getVersionKey(), null);
        final String table = preferences.getString(getTableName());
        // A missing table or version, or a version that differs, gives an empty map. The old table
        // stays in the preferences until the next store replaces it.
        if (table == null || version == null || version != getVersion()) {
            return objects;
        }
        try {
            final Map<?, ?> raw = JsonParser.fromJson(table, Map.class);
            final long oldest = System.currentTimeMillis() - getLifetime();
            for (Map.Entry<?, ?> entry : raw.entrySet()) {
                // Each raw entry is turned back into JSON and parsed as getDataClass(), because
                // the outer parse only targets Map.
                final T value = JsonParser.fromJson(JsonParser.toJson(entry.getValue()), getDataClass());
                // With a lifetime of 1000 ms and the time now at 5000, oldest is 4000: timestamp
                // 4000 is kept and 3999 is dropped. Dropped entries leave the preferences only at
                // the next store.
                if (value.getTimestamp() >= oldest) {
                    objects.put(entry.getKey().toString(), value);
                }
            }
        } catch (JsonParseException e) {
            ErrorLogger.log("PreferenceObjectStorage", e, "Dropped unreadable table %s", getTableName());
        }
        return objects;
    }

    private void store() {
        preferences.putInt(getVersionKey(), getVersion());
        preferences.putString(getTableName(), toJson(objects));
        preferences.commit();
    }

    private static String toJson(Map<String, ?> objects) {
        return JsonParser.toJson(objects);
    }

    public synchronized boolean contains(@NonNull String id) {
        return load().containsKey(id);
    }

    @Nullable
    public synchronized T get(@NonNull String id) {
        return load().get(id);
    }

    public synchronized void save(@NonNull String id, @NonNull T data) {
        load().put(id, data);
        store();
    }

    public synchronized void remove(@NonNull String id) {
        if (load().remove(id) != null) {
            store();
        }
    }

    public synchronized boolean isEmpty() {
        return load().isEmpty();
    }

    public synchronized int size() {
        return load().size();
    }

    @NonNull
    public synchronized Collection<T> getAll() {
        return new ArrayList<>(load().values());
    }

    public synchronized void clear() {
        load().clear();
        store();
    }
}
