/*
 * Describes one server request and performs it. Subclasses supply the base url, path, query
 * parameters, optional signature, body and response parser. getUrl joins the base url, the path
 * and the URL-encoded parameters. execute checks the ApiClient, picks the HTTP method, sends
 * through HttpConnection, rejects non-2xx codes and parses the text. getBody and getApiName
 * describe the request so that it can be stored and rebuilt.
 */
package ru.pelraro.notify.core.requests;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.HttpConnection;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.ResponseData;
import ru.pelraro.notify.core.utils.ServerException;

/**
 * A request to a server: subclasses give the url path, the query parameters, the body and how to
 * read the answer; execute() sends it and answers the parsed response.
 */
public abstract class RequestStorage<T extends ResponseBase> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected final Context context;
    protected final ApiClient apiClient;
    protected final InternalFactory.RequestListener listener;

    protected RequestStorage(@NonNull Context context, @NonNull ApiClient apiClient,
                             @NonNull InternalFactory.RequestListener listener) {
        this.context = context;
        this.apiClient = apiClient;
        this.listener = listener;
    }

    /** The server's address, ending with '/'; empty when the path is a full url. */
    protected String getBaseUrl() {
        return "";
    }

    protected abstract String getRequestPath();

    protected abstract RequestData getRequestData();

    @NonNull
    public abstract String getApiName();

    /** The request's data, serialized so that the request can be made again later. */
    public abstract RequestPayload getBody();

    protected abstract T parseResponse(String body);

    @NonNull
    public String getRequestName() {
        return getApiName();
    }

    /** GET unless the request has a body. */
    protected HttpConnection.Method getHttpMethod() {
        return HttpConnection.Method.GET;
    }

    @Nullable
    protected byte[] buildBody() throws ClientException {
        return null;
    }

    protected ApiRequestParams getRequestParams() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return new ApiRequestParams();
    }

    /** The signature of the request for the given parameters; null for an unsigned request. */
    @Nullable
    protected String buildSignedPath(@NonNull ApiRequestParams params) throws UnsupportedEncodingException {
        return null;
    }

    protected boolean isRetryable() {
        return false;
    }

    protected boolean isSecure() {
        return false;
    }

    @Nullable
    protected String getTag() {
        return null;
    }

    @Nullable
    protected String getCacheKey() {
        return null;
    }

    /** The full url of the request, with its (signed) query. */
    @NonNull
    public String getUrl() {
        try {
            return buildUrl();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // The checked encoding and digest errors become an unchecked IllegalStateException, so
            // callers of getUrl need no handler; inside execute it reaches the caller like any
            // other failure.
            throw new IllegalStateException("Can't build the url of " + getRequestName(), e);
        }
    }

    private String buildUrl() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final ApiRequestParams params = getRequestParams();
        // The signature is computed from the parameters before it is itself added, so it never
        // covers the signature parameter.
        final String signature = buildSignedPath(params);
        if (signature != null) {
            params.put("signature", signature);
        }
        final StringBuilder url = new StringBuilder(getBaseUrl()).append(getRequestPath());
        // The first parameter starts with '?' and each later one with '&'; keys and values are
        // URL-encoded as UTF-8, with spaces becoming '+'. For example, path "v1/items" with
        // entries a=1 then q=x y gives "v1/items?a=1&q=x+y".
        char separator = '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    @SuppressWarnings("unchecked")
    public T execute() throws IOException, NoSuchAlgorithmException, ClientException, ServerException {
        // A disabled ApiClient fails before any connection is made, with reason NO_NETWORK, which
        // RequestFactory treats as a network failure.
        if (!apiClient.isEnabled()) {
            throw new ClientException("Network is not available for " + getRequestName(),
                    ClientException.ClientReason.NO_NETWORK);
        }
        final byte[] body = buildBody();
        HttpConnection.Method method = getHttpMethod();
        // Only GET is switched to POST when there is a body; any other method from getHttpMethod
        // is kept as it is.
        if (body != null && method == HttpConnection.Method.GET) {
            method = HttpConnection.Method.POST;
        }
        final String url = getUrl();
        Logger.debug("RequestStorage", "%s %s", method, url);
        final ResponseData data = HttpConnection.execute(url, method, body);
        final String text = new String(data.body, UTF_8);
        // Any code outside 200..299 throws ServerException with the body text, or with the request
        // name when the body is empty: a 404 with an empty body gives the message
        // getRequestName().
        if (data.code < 200 || data.code >= 300) {
            throw new ServerException(data.code, TextUtils.isEmpty(text) ? getRequestName() : text);
        }
        final T response = parseResponse(text);
        // Attaches this request to the response, so whoever receives the response can tell which
        // request it answers.
        response.setRequest(this);
        return response;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getRequestName() + "}";
    }
}
