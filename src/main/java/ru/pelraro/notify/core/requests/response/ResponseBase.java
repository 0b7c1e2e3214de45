/*
 * Base for Gson-serializable responses that carry the request which produced them and report
 * whether their parsed content is valid.
 */
package ru.pelraro.notify.core.requests.response;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.requests.RequestStorage;
import ru.pelraro.notify.core.utils.Gsonable;

public abstract class ResponseBase<T extends RequestStorage> implements Gsonable {
    /**
     * Transient, so Gson skips it when serializing; it is null until setRequest runs, so set it
     * before calling getRequest.
     */
    private transient T request;

    @NonNull
    public T getRequest() {
        return this.request;
    }

    public void setRequest(@NonNull T param) {
        this.request = param;
    }

    public abstract boolean isValid();
}
