/*
 * execute fetches the url's bytes through the api client and requires a 2xx code. It writes the
 * body into a cache editor keyed by the url and returns a response holding what commit returns.
 * The cache is resolved through Lazy only when execute first calls get.
 */
package ru.pelraro.libnotify.requests;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

import dagger.Lazy;
import ru.pelraro.libnotify.requests.response.ContentApiResponse;
import ru.pelraro.libnotify.storage.Cache;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestPayload;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.ResponseData;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Downloads content (an image of a push) by its url into the disk cache; the response holds the
 * cached content.
 */
public final class ContentApiRequest extends BaseNotifyRequest<ContentApiResponse> {

    private final Lazy<Cache> cache;

    ContentApiRequest(@NonNull Context context, @NonNull ApiClient api, @NonNull InternalFactory.RequestListener listener,
                      @NonNull Lazy<Cache> cache, @NonNull String url) {
        super(context, api, listener, new ConstantRequestData(url, null));
        this.cache = cache;
    }

    ContentApiRequest(@NonNull Context context, @NonNull ApiClient api, @NonNull InternalFactory.RequestListener listener,
                      @NonNull Lazy<Cache> cache, @NonNull RequestPayload payload) {
        // Rebuilds the request data from the payload's JSON, so the request can be made again from
        // its stored payload.
        super(context, api, listener, JsonParser.fromJson(payload.json, ConstantRequestData.class));
        this.cache = cache;
    }

    @NonNull
    @Override
    public String getUrl() {
        return requestData.getUrl();
    }

    @NonNull
    @Override
    public String getApiName() {
        return "content";
    }

    @Override
    protected boolean isRetryable() {
        return true;
    }

    @Override
    protected ContentApiResponse parseResponse(String body) {
        // execute reads the raw body bytes itself and never comes here, so text parsing is refused
        // outright.
        throw new UnsupportedOperationException("Content is read as bytes");
    }

    @Override
    public ContentApiResponse execute() throws IOException, ClientException, ServerException {
        final ResponseData data = apiClient.fetchResponse(getUrl());
        // Any code outside 200 to 299, such as 304 or 404, throws with the code and url before the
        // cache is touched.
        if (data.code < 200 || data.code >= 300) {
            throw new ServerException(data.code, getUrl());
        }
        final Cache.Editor editor = cache.get().edit(getUrl());
        // With no editor there is nowhere to write, so the call fails as an IOException.
        if (editor == null) {
            throw new IOException("No cache editor for " + getUrl());
        }
        final OutputStream out = editor.openOutputStream();
        try {
            out.write(data.body);
        } catch (IOException e) {
            editor.abort();
            throw e;
        } finally {
            out.close();
        }
        final ContentApiResponse response = new ContentApiResponse();
        // Commit comes only after the stream is closed, and its result becomes the response's
        // content.
        response.content = editor.commit();
        response.setRequest(this);
        return response;
    }
}
