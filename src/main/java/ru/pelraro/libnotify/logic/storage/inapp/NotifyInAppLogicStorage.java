/*
 * Configures a preference-backed object store for in-app logic data by overriding its settings
 * hooks. It supplies a seven-day lifetime, the stored class, a table name, a version number and
 * the key under which that version is kept. The base class holds all the storing behavior.
 */
package ru.pelraro.libnotify.logic.storage.inapp;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.PreferenceObjectStorage;

public final class NotifyInAppLogicStorage extends PreferenceObjectStorage<NotifyInAppLogicData> {
    /**
     * An Integer constant that getVersion unboxes to int.
     */
    private static final Integer storageVersion = 2;

    public NotifyInAppLogicStorage(@NonNull PreferenceEditor preferences) {
        super(preferences);
    }

    @Override
    protected final long getLifetime() {
        // Seven days in milliseconds is 7 × 24 × 3600 × 1000 = 604,800,000.
        return TimeUnit.DAYS.toMillis(7L);
    }

    @Override
    protected final Class<NotifyInAppLogicData> getDataClass() {
        return NotifyInAppLogicData.class;
    }

    @Override
    protected final String getTableName() {
        // A different table name from the push storage's "notify_objects", so the two stores use
        // separate keys.
        return "notify_inapp_objects";
    }

    @Override
    protected final int getVersion() {
        return storageVersion;
    }

    @Override
    protected final String getVersionKey() {
        return "notify_inapp_objects_version";
    }
}
