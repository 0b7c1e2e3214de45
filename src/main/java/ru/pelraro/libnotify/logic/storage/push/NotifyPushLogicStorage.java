/*
 * Configures a preference-backed object store for push logic data. It supplies a seven-day
 * lifetime, the stored class, a table name, version 4 and a version key. The base class does the
 * reading and writing. It mirrors the in-app storage but uses its own table and version key.
 */
package ru.pelraro.libnotify.logic.storage.push;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.PreferenceObjectStorage;

public final class NotifyPushLogicStorage extends PreferenceObjectStorage<NotifyPushLogicData> {
    /**
     * An Integer constant that getVersion unboxes to int.
     */
    private static final Integer storageVersion = 4;

    public NotifyPushLogicStorage(@NonNull PreferenceEditor preferences) {
        super(preferences);
    }

    @Override
    protected final long getLifetime() {
        // Seven days in milliseconds is 604,800,000.
        return TimeUnit.DAYS.toMillis(7L);
    }

    @Override
    protected final Class<NotifyPushLogicData> getDataClass() {
        return NotifyPushLogicData.class;
    }

    @Override
    protected final String getTableName() {
        return "notify_objects";
    }

    @Override
    protected final int getVersion() {
        return storageVersion;
    }

    @Override
    protected final String getVersionKey() {
        return "notify_objects_version";
    }
}
