package ru.pelraro.notify.core.requests;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.Logger;

/**
 * Hands a request to the request factory, which sends it in the background.
 */
public final class RequestSender {

    private RequestSender() {
    }

    public static void send(@NonNull String tag, @NonNull RequestFactory factory, @NonNull RequestStorage request) {
        Logger.debug(tag, "send request %s", request.getRequestName());
        factory.submit(request);
    }
}
