/*
 * Decides whether the library may use the network by combining the connected state from
 * ConnectivityManager with the sync mode, which CoreSettings supplies on each call. GET requests
 * run only when that answer is yes. isEnabled builds on isActive, and both fetchResponse and
 * refresh call it, so a changed mode takes effect at the next call.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.HttpConnection;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.OptionalHelper;
import ru.pelraro.notify.core.utils.ResponseData;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * The library's view of the network: whether it may be used now, under the NetworkSyncMode the
 * application chose, and plain GETs of a url.
 */
public final class ApiClientImpl implements ApiClient {

    private final Context context;
    private final InternalFactory.CoreSettings settings;

    ApiClientImpl(@NonNull Context context, @NonNull MessageBus messageBus,
                  @NonNull InternalFactory.CoreSettings settings, @Nullable OptionalHelper helper) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void refresh() {
        Logger.debug("ApiClient", "network active: %s, enabled: %s", isActive(), isEnabled());
    }

    @Nullable
    private NetworkInfo getNetwork() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** No token is kept for plain requests. */
    @Nullable
    @Override
    public String getToken() {
        return null;
    }

    @NonNull
    @Override
    public ResponseData fetchResponse(@NonNull String url) throws IOException, ClientException {
        // Fails with NO_NETWORK before any connection is opened. This happens both when no network
        // is connected and when the mode forbids the current one.
        if (!isEnabled()) {
            throw new ClientException("Network is not available", ClientException.ClientReason.NO_NETWORK);
        }
        return HttpConnection.execute(url, HttpConnection.Method.GET, null);
    }

    @Nullable
    @Override
    public String getWifiInfo() {
        final NetworkInfo network = getNetwork();
        // Only an active Wi-Fi network yields an SSID. On cellular, or with no network, the result
        // is null and WifiManager is never asked.
        if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        final WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    /** A network is connected. */
    @Override
    public boolean isActive() {
        final NetworkInfo network = getNetwork();
        return network != null && network.isConnected();
    }

    /** A network is connected and the sync mode allows using it. */
    @Override
    public boolean isEnabled() {
        if (!isActive()) {
            return false;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (settings.getNetworkSyncMode()) {
            case DISABLED:
                return false;
            case WIFI_ONLY:
                final NetworkInfo network = getNetwork();
                return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
            case CELLULAR_IF_NOT_METERED:
                // This mode looks only at whether the active network is metered, not at its type.
                // A metered Wi-Fi is therefore refused and an unmetered cellular network allowed;
                // a missing ConnectivityManager also means refused.
                return manager != null && !manager.isActiveNetworkMetered();
            default:
                // Any mode without a case here allows every connected network.
                return true;
        }
    }
}
