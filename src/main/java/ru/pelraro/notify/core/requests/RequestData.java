package ru.pelraro.notify.core.requests;

/**
 * The data a request is built from; its id tells one request from another.
 */
public interface RequestData {
    String getId();
}
