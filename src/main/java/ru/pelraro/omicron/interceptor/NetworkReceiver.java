/*
 * Interceptor that stops a retrieval when no network type is reported, telling the listener with
 * an IOException. It never adds parameters.
 */
package ru.pelraro.omicron.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

import ru.pelraro.omicron.RetrieverListener;
import ru.pelraro.omicron.utils.NetworkStateProvider;

/**
 * Skips a retrieval while the device has no network connection, and tells the listener why.
 */
public class NetworkReceiver implements Interceptor {

    private final Context context;
    private final RetrieverListener listener;

    public NetworkReceiver(final Context context, final RetrieverListener listener) {
        // Keeping the application context means the interceptor does not hold an Activity or
        // Service alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public boolean intercept(@NonNull final Map<String, String> params) {
        // A null type counts as no connection. Returning false makes RetrievalClient end with
        // ERROR before any request is built.
        if (NetworkStateProvider.getNetworkType(context) == null) {
            listener.onError(new IOException("No network connection"));
            return false;
        }
        return true;
    }
}
