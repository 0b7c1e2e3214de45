/*
 * Pairs a request kind from Type with its payload, so a request can be stored and later rebuilt.
 * type is a public final field, while the payload is read through getRequestBody.
 */
package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.utils.Gsonable;

/**
 * A stored request: its kind and its serialized data.
 */
public final class ActionDescriptor implements Gsonable {

    public enum Type {
        INSTANCE,
        EVENTS,
        CONTENT,
        CALLBACK,
        NOTIFY_PUSH_STATUS,
        NOTIFY_INAPP_UPDATE,
    }

    public final Type type;
    private final RequestPayload body;

    public ActionDescriptor(Type type, RequestPayload body) {
        this.type = type;
        this.body = body;
    }

    public RequestPayload getRequestBody() {
        return body;
    }
}
