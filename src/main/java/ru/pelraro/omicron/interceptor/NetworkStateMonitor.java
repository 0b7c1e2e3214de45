/*
 * Interceptor that adds the current network type as the network query parameter and never stops
 * the request.
 */
package ru.pelraro.omicron.interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import ru.pelraro.omicron.utils.NetworkStateProvider;

/**
 * Tells the server the type of the active network (wifi, mobile or other).
 */
public class NetworkStateMonitor implements Interceptor {

    private final Context context;

    public NetworkStateMonitor(final Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean intercept(@NonNull final Map<String, String> params) {
        final String type = NetworkStateProvider.getNetworkType(context);
        // With no type the parameter is left out, but the request still goes ahead because this
        // interceptor always returns true.
        if (type != null) {
            params.put("network", type);
        }
        return true;
    }
}
