/*
 * Contract for refreshable state about time offsets, user and device identifiers with their times,
 * retry and event counts, registration and enablement flags, and the last show time and timeout of
 * in-app messages.
 */
package app.events;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.notify.core.api.Refreshable;

public interface ApiStorage extends Refreshable {
    long computeDelay(long delay);
    @Nullable Long getTimestamp();

    long toServerTime(long timestamp);
    void setUserId(@Nullable String userId);
    void setDeviceIdTracking(boolean enabling);

    boolean isInRange(long time, long delay);
    boolean hasProperty(@NonNull String name);
    @Nullable Long getLastTimestamp();

    @NonNull Integer getCount();
    @NonNull String getDeviceId();
    void reset();

    @Nullable Integer getRetryCount();
    boolean isEnabled();
    boolean isRegistered();
    @Nullable Pair<String, Long> getUserIdPair();
    @Nullable Long getTokenTime();
    @Nullable Pair<String, Long> getDeviceIdPair();
    @Nullable Long getUserIdTime();
    void saveInAppShowTime();

    /**
     * Both in-app values are declared non-null, whereas the other timestamp getters are nullable.
     */
    @NonNull Long getInAppLastShowTime();
    @NonNull Long getInAppShowTimeout();
}
