package ru.pelraro.notify.core.utils.network;

/**
 * Used to represent a network state or a type of network connection.
 */
public enum NetworkState {
    /**
     * Values mix states (NONE, CONNECTING) with connection types (WIFI, CELLULAR, ROAMING).
     */
    NONE,
    CONNECTING,
    WIFI,
    CELLULAR,
    ROAMING
}
