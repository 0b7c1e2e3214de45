/*
 * Sends a push notification's status to api/instance/{instance id}/pushstatus. The request is
 * built either from metadata, status and timestamp, or from a stored RequestPayload whose JSON is
 * parsed back into NotifyPushStatusData. buildBody turns that data into a UTF-8 JSON object with
 * metadata, ts and status keys. It caches the bytes, so later calls return the first result
 * unchanged.
 */
package ru.pelraro.libnotify.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.requests.response.NotifyPushStatusApiResponse;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory.RequestListener;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class PushStatusApiRequest extends NotifyApiRequestBase {

    /**
     * Null until the first buildBody succeeds; afterwards it holds the exact bytes returned by
     * every call.
     */
    private byte[] cachedBody;

    PushStatusApiRequest(@NonNull final IntentBroadcaster storage,
                         @NonNull final ApiClient apiClient,
                         @NonNull final RequestListener apiConfig,
                         @NonNull final String id,
                         @NonNull final String status,
                         final long timestamp) {
        // The id argument becomes the data's id, which buildBody sends under the metadata key.
        super(storage, apiClient, apiConfig, new NotifyPushStatusData(id, status, timestamp));
    }

    PushStatusApiRequest(@NonNull final IntentBroadcaster storage,
                         @NonNull final ApiClient apiClient,
                         @NonNull final RequestListener apiConfig,
                         @NonNull final RequestPayload body) {
        super(storage, apiClient, apiConfig, JsonParser.fromJson(body.json,
                NotifyPushStatusData.class));
    }

    @Override
    protected final ResponseBase parseResponse(final String rawResponse) {
        return (NotifyPushStatusApiResponse) JsonParser.fromJson(rawResponse, NotifyPushStatusApiResponse.class);
    }

    @Override
    @NonNull
    public final String getApiName() {
        return "pushstatus";
    }

    @Override
    protected final String getInstancePath() {
        // For instance id abc this gives "instance/abc/pushstatus". storage.getId() is read on
        // each call.
        return String.format("%s/%s/%s", "instance", storage.getId(),
                "pushstatus");
    }

    @Override
    @Nullable
    protected final byte[] buildBody() throws ClientException {
        if (cachedBody == null) {
            final JSONObject rawParameters = new JSONObject();
            try {
                final NotifyPushStatusData data = (NotifyPushStatusData) requestData;
                // A null or empty id is logged and rejected. The IllegalArgumentException escapes
                // unwrapped, since only JSONException and UnsupportedEncodingException are caught
                // below.
                if (TextUtils.isEmpty(data.id)) {
                    Logger.error("PushStatusApiRequest",
                            String.format(Locale.US, "Argument %s can't be null or empty", "metadata"));
                    throw new IllegalArgumentException("Argument can't be null or empty");
                }
                try {
                    // Metadata that parses as a JSON object is nested as an object. Otherwise,
                    // e.g. for a plain token "abc", parsing fails and the raw string is stored
                    // instead.
                    rawParameters.put("metadata", new JSONObject(data.id));
                } catch (JSONException e) {
                    Logger.errorFormatted("PushStatusApiRequest", e, "failed to put meta param %s as json", data.id);
                    rawParameters.put("metadata", data.id);
                }
                rawParameters.put("ts", data.timestamp);
                rawParameters.put("status", data.status);
                cachedBody = rawParameters.toString().getBytes("UTF-8");
            } catch (JSONException e) {
                // A JSONException from the outer puts is rethrown as ClientException, and
                // cachedBody stays null, so the next call tries again.
                throw new ClientException(e);
            } catch (UnsupportedEncodingException e) {
                throw new ClientException(e.toString(), ClientException.ClientReason.DEFAULT);
            }
        }

        return cachedBody;
    }
}
