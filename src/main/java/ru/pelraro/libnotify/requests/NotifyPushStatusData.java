/*
 * Data for a push status report: a push id, a status string and a timestamp. getId combines all
 * three, so the same push with a different status or time gives a different id.
 */
package ru.pelraro.libnotify.requests;

import androidx.annotation.NonNull;

import java.util.Locale;

import ru.pelraro.notify.core.requests.RequestData;
import ru.pelraro.notify.core.utils.Gsonable;

class NotifyPushStatusData implements RequestData, Gsonable {
    final String id;
    final long timestamp;
    final String status;

    /**
     * Sets the fields to null and 0.
     */
    private NotifyPushStatusData() {
        this.id = null;
        timestamp = 0;
        status = null;
    }

    NotifyPushStatusData(@NonNull String id, @NonNull String status, long timestamp) {
        this.id = id;
        this.status = status;
        this.timestamp = timestamp;
    }

    @Override
    public String getId() {
        // For example, ("a", "x", 5) gives "push_status_a_x_5".
        return String.format(Locale.US, "push_status_%s_%s_%d", id, status, timestamp);
    }
}
