package ru.pelraro.omicron.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.omicron.DataId;
import ru.pelraro.omicron.OmicronData;

/**
 * The cache of retrieved data, one entry a DataId.
 */
public interface DataStorage {

    /**
     * @return the saved data, or null if there is none
     */
    @Nullable
    OmicronData load(@NonNull DataId dataId);

    void save(@NonNull DataId dataId, @NonNull OmicronData data);

    void clear();
}
