/*
 * Supplies the shared setup for the library's API requests. Each subclass passes a RequestData to
 * this constructor and names only its path below api/. It inherits the host lookup, body
 * serialisation, and the retry and security flags from here. The superclass context is taken from
 * the IntentBroadcaster, so one object serves as both context source and storage. Static helpers
 * write fields into a JSONObject, either skipping, requiring or preferring a stored value.
 */
package ru.pelraro.libnotify.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.requests.response.NotifyApiResponseBase;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory.RequestListener;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.requests.RequestData;
import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * T is the response type the subclass parses. The request data is fixed at construction and read
 * back by getRequestData and getBody.
 */
public abstract class NotifyApiRequestBase<T extends NotifyApiResponseBase> extends RequestStorage<T> {

    @NonNull
    protected final IntentBroadcaster storage;

    @NonNull
    protected final RequestData requestData;

    protected NotifyApiRequestBase(@NonNull final IntentBroadcaster storage,
                                   @NonNull final ApiClient apiClient,
                                   @NonNull final RequestListener apiConfig,
                                   @NonNull final RequestData requestData) {
        super(storage.getContext(), apiClient, apiConfig);
        this.storage = storage;
        this.requestData = requestData;
    }

    /**
     * Writes the pair only when value is non-null, so a null leaves the key absent rather than
     * storing JSON null.
     */
    static void putOptional(@NonNull final JSONObject json,
                            @NonNull final String name,
                            @Nullable final Object value) throws JSONException {
        if (value == null) {
            return;
        }

        json.put(name, value);
    }

    // A stored value of the requested type wins; otherwise the passed value is required.
    static <T> void putFromStorage(@NonNull final JSONObject json,
                                   @NonNull final String name,
                                   @Nullable Object value,
                                   @NonNull Class<T> clazz,
                                   @NonNull final PreferenceEditor storage) throws JSONException {
        // Only String, Long and Integer are looked up in storage. For any other class, or when the
        // lookup yields null, the passed value is used; e.g. clazz Long with nothing stored and
        // value 5L puts 5.
        if (clazz == String.class) {
            final String stored = storage.getString(name);
            if (stored != null) {
                putRequired(json, name, stored);
                return;
            }
        } else if (clazz == Long.class) {
            final Long stored = storage.getLong(name, null);
            if (stored != null) {
                putRequired(json, name, stored);
                return;
            }
        } else if (clazz == Integer.class) {
            final Integer stored = storage.getInteger(name, null);
            if (stored != null) {
                putRequired(json, name, stored);
                return;
            }
        }

        // If both the stored and the passed value are null, putRequired throws here.
        putRequired(json, name, value);
    }

    /**
     * Null is rejected with IllegalArgumentException after logging the field name; the exception
     * message itself does not carry the name.
     */
    static void putRequired(@NonNull final JSONObject json,
                            @NonNull final String name,
                            @Nullable final Object value) throws JSONException {
        if (value == null) {
            Logger.error("NotifyApiRequestBase", String.format(Locale.US, "Argument %s can't be null", name));
            throw new IllegalArgumentException("Argument can't be null");
        }

        json.put(name, value);
    }

    /** The path of the request under api/, like "instance/{id}/events". */
    protected abstract String getInstancePath();

    @Override
    protected String getBaseUrl() {
        return storage.getContext().getString(app.StringResources.notify_api_host);
    }

    @Override
    @NonNull
    protected String getRequestPath() {
        // An instance path "instance/abc/events" yields "api/instance/abc/events".
        return String.format(Locale.US, "%s/%s", "api", getInstancePath());
    }

    @Override
    protected RequestData getRequestData() {
        return requestData;
    }

    @Override
    public RequestPayload getBody() {
        // ConstantRequestData produces an empty payload. Any other data is serialised to JSON,
        // which createDescriptor stores and subclass constructors can parse back.
        return requestData instanceof ConstantRequestData
                ? new RequestPayload("")
                : new RequestPayload(JsonParser.toJson(requestData));
    }

    @Override
    protected boolean isRetryable() {
        return true;
    }

    @Override
    protected boolean isSecure() {
        return true;
    }
}
