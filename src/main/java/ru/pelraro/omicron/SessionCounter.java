package ru.pelraro.omicron;

import android.content.SharedPreferences;

/**
 * Represents a store of an instance count of an application.
 */
public class SessionCounter {
    private final SharedPreferences prefs;
    private final int versionCode;

    SessionCounter(SharedPreferences prefs, int versionCode) {
        this.prefs = prefs;
        this.versionCode = versionCode;
    }

    /**
     * Returns the count of application instances since the last time when it was updated to a new
     * version.
     *
     * @return the count of application instances since the last time when it was updated to a new
     * version.
     */
    public int getCurrentCount() {
        return prefs.getInt("current_count", 0);
    }

    /**
     * Returns the total number of application instances.
     *
     * @return the total number of application instances.
     */
    public int getTotalCount() {
        return prefs.getInt("total_count", 0);
    }

    /**
     * Increments both the total and current session count.
     */
    void increment() {
        int currentCount = prefs.getInt("current_count", 0);
        int totalCount = prefs.getInt("total_count", 0);
        // -1 never equals a real version code, so the first run starts the current count at 1.
        int lastVersionCode = prefs.getInt("last_version_code", -1);

        if (versionCode != lastVersionCode) {
            currentCount = 0;
        }

        ++currentCount;
        ++totalCount;
        // Example: three launches on version 11, then one on 12, give current 1 and total 4.
        // apply() writes asynchronously.
        prefs.edit().putInt("current_count", currentCount).
                putInt("total_count", totalCount).
                putInt("last_version_code", versionCode).apply();
    }
}
