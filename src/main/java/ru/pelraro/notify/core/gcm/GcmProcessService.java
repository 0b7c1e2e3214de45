package ru.pelraro.notify.core.gcm;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.Map;

import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Hands a push from the notify server to the library: GCM_MESSAGE_RECEIVED with the sender id and
 * the payload as JSON (the "data" entry when the push has one, else all its entries).
 */
public final class GcmProcessService {

    private GcmProcessService() {
    }

    /** Starts the library's worker so that pushes and alarms are handled. */
    public static void start(@NonNull Context context) {
        NotifyApi.initializeAsync(context);
    }

    public static void processMessage(@NonNull Context context, @NonNull String serverId, @NonNull Map<String, String> data) {
        final String json = data.containsKey("data") ? data.get("data") : new JSONObject(data).toString();
        Logger.debug("GcmProcessService", "push from %s", serverId);
        NotifyApi.processMessage(context, MessageBusUtils.createMessage(BusMessageType.GCM_MESSAGE_RECEIVED, serverId, json));
    }
}
