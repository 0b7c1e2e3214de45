/*
 * Carries one fetched config: the HTTP status code, ETag and headers used for conditional
 * requests, plus a map of String, Number or Boolean values read by key. Instances come only from
 * the builder, whose put() rejects other value types, and the getters return read-only views of
 * the maps.
 */
package ru.pelraro.omicron;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds data fetched from server
 */
public class OmicronData {

    public static OmicronDataBuilder builder() {
        return new OmicronDataBuilder();
    }

    private final Integer statusCode;
    private final String etag;
    private final Map<String, Object> values;
    @Nullable
    private final Map<String, String> headers;

    public Map<String, Object> getValues() {
        // Read-only view; callers cannot change the stored values through it.
        return Collections.unmodifiableMap(values);
    }

    @Nullable
    public String getEtag() {
        return etag;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        // Headers may be absent, in which case null is returned rather than an empty map.
        return headers == null ? null : Collections.unmodifiableMap(headers);
    }

    @Nullable
    public Integer getStatusCode() {
        return statusCode;
    }

    private OmicronData(OmicronDataBuilder builder) {
        statusCode = builder.statusCode;
        etag = builder.etag;
        values = builder.values;
        headers = builder.headers;
    }

    /**
     * Returns int value by key, or defaultValue if key is not found
     *
     * @param key          key
     * @param defaultValue default value
     * @return found or default value
     */
    public int getInt(final String key, final int defaultValue) {
        // Any Number is narrowed with intValue(), e.g. 3.9 gives 3; a String, Boolean or missing
        // key gives defaultValue, so "5" does not count as 5.
        final Object value = values.get(key);
        return value instanceof Number ? ((Number)value).intValue() : defaultValue;
    }

    public static final class OmicronDataBuilder {
        private Integer statusCode;
        private String etag;
        private Map<String, String> headers;
        private final Map<String, Object> values;

        /**
         * The values map starts empty, so build() with no put() gives the empty data object used
         * on cache misses.
         */
        private OmicronDataBuilder() {
            values = new HashMap<>();
        }

        public OmicronDataBuilder setStatusCode(Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public OmicronDataBuilder setEtag(String etag) {
            this.etag = etag;
            return this;
        }

        public OmicronDataBuilder put(final String key, final Object value) {
            checkValue(value);
            values.put(key, value);
            return this;
        }

        public OmicronDataBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public OmicronData build() {
            return new OmicronData(this);
        }

        /**
         * A null value fails too, since instanceof is false for null, and the message then names
         * it as null.
         */
        private static void checkValue(final Object value) {
            final boolean supported =
                    value instanceof String ||
                            value instanceof Number ||
                            value instanceof Boolean;
            if (!supported) {
                throw new IllegalArgumentException("Value of type " + (value == null ? "null" : value.getClass()) + " not supported");
            }
        }
    }
}
