/*
 * Obtains the Firebase messaging token and stores it through the PreferenceEditor, from which
 * getToken and getPushToken read it. refresh subscribes to GCM_REFRESH_TOKEN and asks once, and
 * each later message of that type asks again through handleMessage. Each completed fetch posts its
 * outcome on the MessageBus, and failed fetches are counted so that the third one in a row is
 * flagged.
 */
package ru.pelraro.notify.core.gcm;

import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;

import ru.pelraro.notify.core.api.BaseAppConfig;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.Refreshable;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * The push (FCM) token of this installation: fetched from Firebase at start and on each
 * GCM_REFRESH_TOKEN alarm, kept in the settings, and announced with GCM_TOKEN_UPDATED (or
 * GCM_TOKEN_UPDATE_FAILED, or GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED when Firebase is not set up).
 */
public final class GcmTokenProvider implements Refreshable, MessageBusListener {

    static final String TOKEN_KEY = "gcm_push_token";
    /**
     * Consecutive failures from which the failure message carries true.
     */
    private static final int MAX_ATTEMPTS = 3;

    private final Context context;
    private final MessageBus messageBus;
    private final PreferenceEditor settings;
    /**
     * Consecutive failed fetches, reset to zero on success. Attempts made while Firebase is not
     * initialized return early and are not counted.
     */
    private int failures;

    GcmTokenProvider(@NonNull Context context, @NonNull MessageBus messageBus, @NonNull PreferenceEditor settings) {
        this.context = context;
        this.messageBus = messageBus;
        this.settings = settings;
    }

    @Override
    public void refresh() {
        messageBus.subscribe(Collections.singletonList(BusMessageType.GCM_REFRESH_TOKEN), this);
        requestToken();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only GCM_REFRESH_TOKEN is handled, and it starts a new fetch without subscribing again.
        if (MessageBusUtils.getMessageType(message, "GcmTokenProvider") == BusMessageType.GCM_REFRESH_TOKEN) {
            requestToken();
            return true;
        }
        return false;
    }

    /** Firebase is set up in this process, so a token can be asked for. */
    public boolean isAvailable() {
        // getApps lists the initialized Firebase apps; an empty list means FirebaseMessaging has
        // no app to work with.
        return !FirebaseApp.getApps(context).isEmpty();
    }

    @Nullable
    public String getToken() {
        // Reads the stored value, not Firebase, so it holds whatever the last successful fetch
        // wrote.
        return settings.getString(TOKEN_KEY);
    }

    @Nullable
    public String getPushToken() {
        return getToken();
    }

    private void requestToken() {
        if (!isAvailable()) {
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED,
                    "Firebase is not initialized"));
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A successful task with a null result is treated as a failure and reported with
                // an IllegalStateException.
                if (task.isSuccessful() && task.getResult() != null) {
                    failures = 0;
                    settings.putString(TOKEN_KEY, task.getResult()).commit();
                    Logger.debug("GcmTokenProvider", "push token updated");
                    messageBus.post(MessageBusUtils.createMessage(BusMessageType.GCM_TOKEN_UPDATED, (Object) null));
                } else {
                    failures++;
                    final Exception error = task.getException() != null ? task.getException()
                            : new IllegalStateException("No push token");
                    // The last argument is true from the third consecutive failure on. Failures 1,
                    // 2 and 3 give false, false, true, and a fourth still gives true until a
                    // success resets the count.
                    messageBus.post(MessageBusUtils.createMessage(BusMessageType.GCM_TOKEN_UPDATE_FAILED,
                            error, failures >= MAX_ATTEMPTS));
                }
            }
        });
    }
}
