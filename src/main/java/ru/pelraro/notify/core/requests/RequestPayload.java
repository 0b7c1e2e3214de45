package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.utils.Gsonable;

/**
 * A request's data as JSON, from which the request can be built again.
 */
public final class RequestPayload implements Gsonable {
    public final String json;

    public RequestPayload(String json) {
        this.json = json;
    }
}
