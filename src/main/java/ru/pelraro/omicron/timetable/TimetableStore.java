/*
 * Records each DataId's last update as epoch milliseconds in SharedPreferences, keyed by the id's
 * toString, and compares it with the injected Clock's time to judge expiry.
 */
package ru.pelraro.omicron.timetable;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.pelraro.omicron.DataId;

/**
 * Keeps the last update time of each DataId in preferences, and reads the time now from a clock.
 */
public class TimetableStore implements TimetableGate {

    public interface Clock {
        @NonNull
        Date now();
    }

    private final SharedPreferences prefs;
    private final Clock clock;

    public TimetableStore(final SharedPreferences prefs, final Clock clock) {
        this.prefs = prefs;
        this.clock = clock;
    }

    @Override
    public void reset(@NonNull final DataId dataId) {
        prefs.edit().remove(dataId.toString()).apply();
    }

    @Override
    public boolean isExpired(@NonNull final DataId dataId, final long ttl, @NonNull final TimeUnit unit) {
        final long lastUpdated = prefs.getLong(dataId.toString(), -1);
        // A missing key reads as -1, so data that was never updated counts as expired; updated at
        // 1000 ms with now at 4000 ms and a 3 s ttl gives 3000 >= 3000, which is expired.
        return lastUpdated < 0 || clock.now().getTime() - lastUpdated >= unit.toMillis(ttl);
    }

    @Override
    public void setLastUpdated(@NonNull final DataId dataId, @NonNull final Date date) {
        prefs.edit().putLong(dataId.toString(), date.getTime()).apply();
    }
}
