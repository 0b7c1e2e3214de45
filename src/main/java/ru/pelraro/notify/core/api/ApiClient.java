package ru.pelraro.notify.core.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.ResponseData;

/**
 * getToken may return null. fetchResponse must either return a non-null result or throw.
 */
public interface ApiClient extends Refreshable {
    
    @Nullable
    String getToken();
    
    @NonNull
    ResponseData fetchResponse(@NonNull String response) throws IOException, ClientException;

    boolean isActive();

    boolean isEnabled();

    /** The name of the connected Wi-Fi network, or null when not on Wi-Fi or unknown. */
    @Nullable
    String getWifiInfo();
}
