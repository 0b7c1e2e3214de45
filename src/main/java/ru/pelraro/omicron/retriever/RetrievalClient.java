/*
 * Performs one retrieval. It builds query parameters, lets each interceptor add to them or veto
 * the request, adds validators from cached data, sends the request and sorts the outcome into a
 * Result. Parsed data goes to a field that getResult() reads, so getResult() belongs after
 * retrieve() returns SUCCESS. Failures go to the listener.
 */
package ru.pelraro.omicron.retriever;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ru.pelraro.omicron.DataId;
import ru.pelraro.omicron.OmicronData;
import ru.pelraro.omicron.RetrieverListener;
import ru.pelraro.omicron.interceptor.Interceptor;

/**
 * Fetches the config from the DataId's URL. When the cached data came with 200, the request is
 * conditional (If-None-Match with its etag, If-Modified-Since with its Last-Modified), and 304
 * keeps the cache.
 */
public class RetrievalClient implements ServerRetriever {

    private final OkHttpSource source;
    private final ResponseParser parser;
    private final RetrieverListener listener;
    /**
     * Written only on SUCCESS, so NOT_MODIFIED and ERROR leave the previous data in place.
     * Volatile lets another thread read the last write.
     */
    private volatile OmicronData result;

    public RetrievalClient(final OkHttpSource source, final ResponseParser parser, final RetrieverListener listener) {
        this.source = source;
        this.parser = parser;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Result retrieve(@NonNull final DataId dataId, @NonNull final RetrievalRequest request) {
        // Insertion order becomes query order: app_id, environment, app_version, then
        // interceptors' keys. An interceptor reusing a key replaces the value but keeps its
        // position.
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", dataId.getAppId());
        if (request.getEnvironment() != null) {
            params.put("environment", request.getEnvironment().name());
        }
        if (request.getAppVersion() != null) {
            params.put("app_version", request.getAppVersion());
        }
        for (final Interceptor interceptor : request.getInterceptors()) {
            // The first veto ends the retrieval and later interceptors do not run. Any report to
            // the listener is left to the interceptor.
            if (!interceptor.intercept(params)) {
                return Result.ERROR;
            }
        }
        // addQueryParameter encodes each name and value.
        final HttpUrl.Builder url = HttpUrl.get(dataId.getUrl()).newBuilder();
        for (final Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        final Request.Builder builder = new Request.Builder().url(url.build());
        final Integer cachedStatus = request.getStatusCode();
        // Validators are sent only when the cached data came with 200. The null check comes first
        // because comparing a null Integer with == would throw.
        if (cachedStatus != null && cachedStatus == HttpURLConnection.HTTP_OK) {
            if (request.getEtag() != null) {
                builder.header("If-None-Match", request.getEtag());
            }
            // Looked up in lowercase because response headers are stored with lowercased names
            // before saving.
            final String lastModified = request.getHeaders().get("last-modified");
            if (lastModified != null) {
                builder.header("If-Modified-Since", lastModified);
            }
        }
        // The response and its body are closed on every path out of this block.
        try (Response response = source.execute(builder.build())) {
            // Checked before isSuccessful(), which covers only 200 to 299, because a 304 is the
            // expected reply to a conditional request.
            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return Result.NOT_MODIFIED;
            }
            final ResponseBody body = response.body();
            // Example: a 500 reply is reported as an IOException reading Unexpected response: HTTP
            // 500.
            if (!response.isSuccessful() || body == null) {
                listener.onIoError(dataId, new IOException("Unexpected response: HTTP " + response.code()));
                return Result.ERROR;
            }
            final Map<String, String> headers = new HashMap<>();
            for (final String name : response.headers().names()) {
                // Names are lowercased with Locale.ROOT. For a repeated header, header() returns
                // its last value.
                headers.put(name.toLowerCase(java.util.Locale.ROOT), response.header(name));
            }
            // The ETag is kept with the data so that a later request can send it as If-None-Match.
            result = parser.parse(response.code(), response.header("ETag"), headers, body.string());
            return Result.SUCCESS;
        } catch (IOException e) {
            listener.onIoError(dataId, e);
        } catch (ParseException e) {
            listener.onParseError(dataId, e);
        }
        // Reached only after one of the exceptions above was reported to the listener.
        return Result.ERROR;
    }

    @Override
    public OmicronData getResult() {
        return result;
    }
}
