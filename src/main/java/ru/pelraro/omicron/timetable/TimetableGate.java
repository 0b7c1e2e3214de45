package ru.pelraro.omicron.timetable;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.pelraro.omicron.DataId;

/**
 * Decides when data is old enough to fetch again.
 */
public interface TimetableGate {

    /**
     * Forgets when the data was last updated, so it counts as expired.
     */
    void reset(@NonNull DataId dataId);

    /**
     * @return true if the data was never updated, or last updated at least ttl ago
     */
    boolean isExpired(@NonNull DataId dataId, long ttl, @NonNull TimeUnit unit);

    void setLastUpdated(@NonNull DataId dataId, @NonNull Date date);
}
