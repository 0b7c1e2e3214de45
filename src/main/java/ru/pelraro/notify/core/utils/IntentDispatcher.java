package ru.pelraro.notify.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Posts an intent on the bus: its action names the bus message type, and its extras (a Bundle)
 * are the message's argument.
 */
public final class IntentDispatcher {

    private IntentDispatcher() {
    }

    public static void dispatch(@NonNull Context context, @NonNull Intent intent) {
        final BusMessageType type;
        try {
            type = BusMessageType.valueOf(intent.getAction());
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.warn("IntentDispatcher", "Unknown action %s", intent.getAction());
            return;
        }
        final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        NotifyApi.processMessage(context, MessageBusUtils.createMessage(type, extras));
    }
}
