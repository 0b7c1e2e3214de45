/*
 * Base for requests whose whole input is a ConstantRequestData. The request path and the cache key
 * both come from its URL, and the body is that same object serialized to JSON. Subclasses only add
 * response parsing and an API name.
 */
package ru.pelraro.libnotify.requests;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestData;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.json.JsonParser;

abstract class BaseNotifyRequest<T extends ResponseBase> extends RequestStorage<T> {
    /**
     * Shared by all the getters below. Its URL drives the path and the cache key, and its JSON
     * forms the body.
     */
    protected final ConstantRequestData requestData;

    BaseNotifyRequest(@NonNull Context context,
                      @NonNull ApiClient api,
                      @NonNull InternalFactory.RequestListener listener,
                      @NonNull ConstantRequestData requestData) {
        super(context, api, listener);
        this.requestData = requestData;
    }

    @Override
    @Nullable
    protected String getTag() {
        // A null tag means no tag is set for these requests.
        return null;
    }

    @Override
    protected String getRequestPath() {
        return requestData.getUrl();
    }

    @Override
    protected RequestData getRequestData() {
        return requestData;
    }

    @Override
    protected String getCacheKey() {
        // The cache key equals the request path, so two requests to the same URL share a key.
        return requestData.getUrl();
    }

    @Override
    public RequestPayload getBody() {
        // A new payload is built from the JSON of requestData on every call.
        return new RequestPayload(JsonParser.toJson(requestData));
    }
}
