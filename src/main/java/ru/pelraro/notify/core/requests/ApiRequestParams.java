package ru.pelraro.notify.core.requests;

import java.util.TreeMap;

/**
 * Query parameters of a request, kept sorted by name.
 */
public final class ApiRequestParams extends TreeMap<String, String> {

    /** The text a signature starts with, before the sorted parameters. */
    public String getSignaturePrefix() {
        return "";
    }
}
