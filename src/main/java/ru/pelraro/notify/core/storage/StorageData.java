package ru.pelraro.notify.core.storage;

/**
 * An object kept in a PreferenceObjectStorage; its timestamp (ms) decides when it expires.
 */
public interface StorageData {
    long getTimestamp();
}
