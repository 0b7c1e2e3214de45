/*
 * Callback that receives a prepared GCM message and its content marker; either argument may be
 * null.
 */
package ru.pelraro.libnotify.storage;

import androidx.annotation.Nullable;

import app.notification.content.ContentMarker;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;

public interface GcmMessageCallback {

    void onMessageReady(@Nullable NotifyGcmMessage message, @Nullable ContentMarker content);

}
