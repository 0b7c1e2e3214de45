package ru.pelraro.omicron.interceptor;

import androidx.annotation.NonNull;

import java.util.Map;

import ru.pelraro.omicron.SessionCounter;

/**
 * Tells the server how many times the app started, on this version and in total.
 */
public class SessionCounterInterceptor implements Interceptor {

    private final SessionCounter counter;

    public SessionCounterInterceptor(final SessionCounter counter) {
        this.counter = counter;
    }

    @Override
    public boolean intercept(@NonNull final Map<String, String> params) {
        params.put("session_count", String.valueOf(counter.getCurrentCount()));
        params.put("session_total", String.valueOf(counter.getTotalCount()));
        return true;
    }
}
