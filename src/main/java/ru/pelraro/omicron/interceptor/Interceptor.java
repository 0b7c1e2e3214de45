package ru.pelraro.omicron.interceptor;

import androidx.annotation.NonNull;

/**
 * Runs before each retrieval: adds its query parameters to the request, or stops it.
 */
public interface Interceptor {

    /**
     * @param params query parameters of the request, to add to
     * @return false to skip the request
     */
    boolean intercept(@NonNull java.util.Map<String, String> params);
}
