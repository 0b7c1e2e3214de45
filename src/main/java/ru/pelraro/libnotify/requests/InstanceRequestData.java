/*
 * Holds instance registration data: referrer and install time, push token, last user and login
 * time, and instance secret. The constructor flattens two optional pairs into separate fields, and
 * getId joins all six fields into one id string.
 */
package ru.pelraro.libnotify.requests;

import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.Locale;

import ru.pelraro.notify.core.requests.RequestData;
import ru.pelraro.notify.core.utils.Gsonable;

class InstanceRequestData implements RequestData, Gsonable {
    final String referrer;
    final Long installTimestamp;
    final String pushToken;
    final String lastUserId;
    final Long lastUserLoginTimestamp;
    final String instanceSecret;

    /**
     * Sets every field to null. The fields are final, so this constructor has to assign them.
     */
    private InstanceRequestData() {
        referrer = null;
        installTimestamp = null;
        pushToken = null;
        lastUserId = null;
        lastUserLoginTimestamp = null;
        instanceSecret = null;
    }

    InstanceRequestData(@Nullable Pair<String, Long> referrerData, @Nullable Pair<String, Long> lastUser,
                        @Nullable String pushToken, @Nullable String instanceSecret) {
        // A null pair sets both of its fields to null. Otherwise first goes to the string field
        // and second to the timestamp.
        if (referrerData == null) {
            referrer = null;
            installTimestamp = null;
        } else {
            referrer = referrerData.first;
            installTimestamp = referrerData.second;
        }
        this.pushToken = pushToken;
        if (lastUser == null) {
            lastUserId = null;
            lastUserLoginTimestamp = null;
        } else {
            lastUserId = lastUser.first;
            lastUserLoginTimestamp = lastUser.second;
        }
        this.instanceSecret = instanceSecret;
    }

    @Override
    public String getId() {
        // Null fields print as "null". For example, referrer "r" with the other five fields null
        // gives "instance_r_null_null_null_null_null". Any change to any field gives a different
        // id.
        return String.format(Locale.US, "instance_%s_%s_%s_%s_%s_%s", referrer, pushToken, installTimestamp, lastUserId, lastUserLoginTimestamp, instanceSecret);
    }
}
