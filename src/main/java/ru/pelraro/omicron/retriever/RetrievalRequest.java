/*
 * Carries the inputs of one retrieval, built through its builder. The constructor turns null
 * headers and interceptors into empty ones, so those two getters never return null; the other
 * fields may be null. Collections passed to the builder are stored as given, not copied.
 */
package ru.pelraro.omicron.retriever;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.omicron.Environment;
import ru.pelraro.omicron.interceptor.Interceptor;

/**
 * What one retrieval sends: the cached data's status code, etag and headers (for a conditional
 * request), the environment, the app version and the interceptors.
 */
public class RetrievalRequest {

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static RetrievalRequestBuilder builder() {
        return new RetrievalRequestBuilder();
    }

    /**
     * An Integer, so null can mean no cached data; RetrievalClient then sends no validators.
     */
    private final Integer statusCode;
    private final String etag;
    private final Map<String, String> headers;
    private final Environment environment;
    private final String appVersion;
    private final List<Interceptor> interceptors;

    private RetrievalRequest(final RetrievalRequestBuilder builder) {
        statusCode = builder.statusCode;
        etag = builder.etag;
        // The empty default lets RetrievalClient look up last-modified without a null check. Keys
        // are looked up in lowercase.
        headers = builder.headers == null ? Collections.emptyMap() : builder.headers;
        environment = builder.environment;
        appVersion = builder.appVersion;
        // With no interceptors the request is never vetoed and gets only the base parameters.
        interceptors = builder.interceptors == null ? Collections.emptyList() : builder.interceptors;
    }

    @Nullable
    public Integer getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getEtag() {
        return etag;
    }

    /**
     * Never null: it is the given map or an empty one.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public Environment getEnvironment() {
        return environment;
    }

    @Nullable
    public String getAppVersion() {
        return appVersion;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Each setter returns the builder for chaining. Unset fields stay null until build() applies
     * the defaults.
     */
    public static final class RetrievalRequestBuilder {
        private Integer statusCode;
        private String etag;
        private Map<String, String> headers;
        private Environment environment;
        private String appVersion;
        private List<Interceptor> interceptors;

        private RetrievalRequestBuilder() {
        }

        public RetrievalRequestBuilder setStatusCode(final Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public RetrievalRequestBuilder setEtag(final String etag) {
            this.etag = etag;
            return this;
        }

        public RetrievalRequestBuilder setHeaders(final Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RetrievalRequestBuilder setEnvironment(final Environment environment) {
            this.environment = environment;
            return this;
        }

        public RetrievalRequestBuilder setAppVersion(final String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public RetrievalRequestBuilder setInterceptors(final List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current fields. Requests built from one
         * builder share any map or list it was given.
         */
        public RetrievalRequest build() {
            return new RetrievalRequest(this);
        }
    }
}
