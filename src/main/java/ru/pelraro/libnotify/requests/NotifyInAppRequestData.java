/*
 * Data for the in-app fetch request: the last user id, the instance secret and the list of current
 * in-apps. Its id is a fixed string, so every instance reports the same id.
 */
package ru.pelraro.libnotify.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.notify.core.requests.RequestData;
import ru.pelraro.notify.core.utils.Gsonable;

public class NotifyInAppRequestData implements RequestData, Gsonable {
    final String lastUserId;
    final String instanceSecret;
    final List<NotifyInAppRequest.InAppTimestamp> currentInApps;

    /**
     * Sets every final field to null.
     */
    private NotifyInAppRequestData() {
        lastUserId = null;
        instanceSecret = null;
        currentInApps = null;
    }

    NotifyInAppRequestData(@NonNull String instanceSecret, @Nullable String lastUserId, @Nullable List<NotifyInAppRequest.InAppTimestamp> currentInApps) {
        this.lastUserId = lastUserId;
        this.instanceSecret = instanceSecret;
        this.currentInApps = currentInApps;
    }

    @Override
    public String getId() {
        // A constant id that is the same for every instance, whatever its field values are.
        return "inapp_fetch";
    }
}
