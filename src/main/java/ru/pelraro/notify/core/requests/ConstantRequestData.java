package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.utils.Gsonable;

/**
 * Request data that is only a url (or path) and an optional id.
 */
public final class ConstantRequestData implements RequestData, Gsonable {
    private final String url;
    private final String id;

    public ConstantRequestData(String url, String id) {
        this.url = url;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getId() {
        return id != null ? id : url;
    }
}
