/*
 * Builds the in-app fetch request. The request data holds the user id, the instance secret and the
 * client's current in-apps. The signed path sorts the query parameters and appends a hash of the
 * instance secret before signing. A user_id parameter is added only when it is non-empty. The JSON
 * body lists the current in-apps and is built once and then cached. InAppTimestamp is the id and
 * time pair sent in that list.
 */
package ru.pelraro.libnotify.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.pelraro.libnotify.requests.response.NotifyInAppResponse;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.ApiRequestParams;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.Gsonable;
import ru.pelraro.notify.core.utils.json.JsonParseException;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class NotifyInAppRequest extends NotifyApiRequestBase {

    /**
     * Cached JSON body bytes. They are filled on the first successful buildBody call and reused
     * after that.
     */
    private byte[] bodyCache;

    NotifyInAppRequest(@NonNull IntentBroadcaster broadcaster,
                       @NonNull ApiClient api,
                       @NonNull InternalFactory.RequestListener listener,
                       @NonNull ApiStorage apiStorage,
                       @Nullable List<InAppTimestamp> currentInApps) {
        // The device id is passed as instanceSecret. A missing user pair becomes "", which
        // getRequestParams treats as empty and skips.
        super(broadcaster, api, listener, new NotifyInAppRequestData(apiStorage.getDeviceId(),
                apiStorage.getUserIdPair() == null ? "" : apiStorage.getUserIdPair().first, currentInApps));
    }

    NotifyInAppRequest(@NonNull IntentBroadcaster broadcaster,
                       @NonNull ApiClient api,
                       @NonNull InternalFactory.RequestListener listener,
                       @NonNull RequestPayload requestPayload) {
        super(broadcaster, api, listener,
                JsonParser.fromJson(requestPayload.json, NotifyInAppRequestData.class));
    }

    @Override
    @NonNull
    protected final String buildSignedPath(@NonNull ApiRequestParams params) throws UnsupportedEncodingException {
        final NotifyInAppRequestData requestData = (NotifyInAppRequestData) this.requestData;

        // The path prefix is "/" followed by the request path.
        final String signUrl = String.format("/%s", getRequestPath());

        // параметры сортируются по ключу, к ним добавляется хэш секрета инстанса
        final Set<String> encodedParams = new TreeSet<>();
        final StringBuilder paramsString = new StringBuilder(params.getSignaturePrefix());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // URLEncoder encodes a space as "+". For example, {a:"1", b:"x y"} produces "a1" and
            // "bx+y".
            String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
            // The TreeSet sorts the key-and-value strings as whole strings and drops exact
            // duplicates.
            encodedParams.add(entry.getKey() + encodedValue);
        }

        for (String encodedParam : encodedParams) {
            paramsString.append(encodedParam);
        }

        final String secretKeyHash = CoreUtils.hash(requestData.instanceSecret);
        // The string to sign is "/" + path + prefix + sorted params + secret hash, with no
        // separators.
        final String signedUrl = String.format("%s%s%s", signUrl, paramsString.toString(), secretKeyHash);
        return CoreUtils.sign(signedUrl);
    }

    @Override
    protected final ResponseBase parseResponse(String answer) {
        return JsonParser.fromJson(answer, NotifyInAppResponse.class);
    }

    @NonNull
    @Override
    public final String getApiName() {
        return "inapp";
    }

    @Override
    protected final String getInstancePath() {
        // The path takes the form "instance/<storage id>/inapp".
        return String.format(Locale.US, "%s/%s/%s", "instance", storage.getId(), "inapp");
    }

    @Override
    protected final ApiRequestParams getRequestParams() throws
            UnsupportedEncodingException,
            NoSuchAlgorithmException {
        final ApiRequestParams params = super.getRequestParams();

        final NotifyInAppRequestData requestData = (NotifyInAppRequestData) this.requestData;
        // TextUtils.isEmpty is true for both null and "", so neither adds a user_id.
        if (!TextUtils.isEmpty(requestData.lastUserId)) {
            params.put("user_id", requestData.lastUserId);
        }

        return params;
    }

    @Override
    @Nullable
    protected final byte[] buildBody() throws ClientException {
        // If serialization fails, bodyCache stays null and the next call tries again.
        if (bodyCache == null) {
            final NotifyInAppRequestData requestData = (NotifyInAppRequestData) this.requestData;

            // A TreeMap with the single key "current_inapps".
            final Map<String, Object> body = new TreeMap<>();
            try {
                body.put("current_inapps", requestData.currentInApps);
                // Encoded as UTF-8 bytes. Both failure types are rethrown as ClientException.
                bodyCache = JsonParser.toJson(body).getBytes("UTF-8");
            } catch (JsonParseException ex) {
                throw new ClientException(ex);
            } catch (UnsupportedEncodingException ex) {
                throw new ClientException(ex.toString(), ClientException.ClientReason.DEFAULT);
            }
        }
        return bodyCache;
    }

    @Override
    protected final boolean isSecure() { return true; }

    /**
     * One in-app id and its timestamp, written into the request body as part of current_inapps.
     */
    public static class InAppTimestamp implements Gsonable {
        private String id = null;
        private Long ts = null;

        private InAppTimestamp() {}

        public InAppTimestamp(String id, Long ts) {
            this.id = id;
            this.ts = ts;
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.US, "InAppTimestamp(%s,%s)", id, ts);
        }
    }
}
