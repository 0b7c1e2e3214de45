/*
 * Key-value store for integers, longs and strings; put and remove return the editor, so calls can
 * be chained before apply or commit. InstanceData keeps its advertising id fallback and locale
 * override here.
 */
package ru.pelraro.notify.core.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PreferenceEditor {
    @Nullable
    Integer getInteger(@NonNull String key, @Nullable Integer defaultValue);

    @Nullable
    Long getLong(@NonNull String key, @Nullable Long defaultValue);

    @Nullable
    String getString(@NonNull String key);

    PreferenceEditor putInt(@NonNull String key, int value);

    PreferenceEditor putLong(@NonNull String key, long value);

    PreferenceEditor putString(@NonNull String key, @NonNull String value);

    void apply();

    void commit();

    PreferenceEditor remove(@NonNull String key);
}
