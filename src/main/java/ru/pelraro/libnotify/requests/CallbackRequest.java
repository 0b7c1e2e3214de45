/*
 * Sends a request to a given URL and accepts any reply. It can be created fresh from a URL or
 * rebuilt from a saved payload, whose JSON is parsed back into the request data. The response body
 * is never parsed.
 */
package ru.pelraro.libnotify.requests;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class CallbackRequest extends BaseNotifyRequest<ResponseBase<CallbackRequest>> {

    CallbackRequest(@NonNull Context context,
                    @NonNull ApiClient api,
                    @NonNull InternalFactory.RequestListener listener,
                    @NonNull String url) {
        // Wraps the URL in ConstantRequestData with a null second argument.
        super(context, api, listener, new ConstantRequestData(url, null));
    }

    CallbackRequest(@NonNull Context context,
                    @NonNull ApiClient api,
                    @NonNull InternalFactory.RequestListener listener,
                    @NonNull RequestPayload requestPayload) {
        // Restores a stored request. The payload JSON is the form that BaseNotifyRequest.getBody
        // produces.
        super(context, api, listener,
                JsonParser.fromJson(requestPayload.json, ConstantRequestData.class));
    }

    @Override
    protected final ResponseBase<CallbackRequest> parseResponse(String answer) {
        // The answer text is ignored. The returned response always reports itself valid, so any
        // reply that reaches this method counts as success.
        return new ResponseBase<CallbackRequest>() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
    }

    @NonNull
    @Override
    public final String getApiName() {
        // Name reported to the API layer for this request type.
        return "callback";
    }
}
