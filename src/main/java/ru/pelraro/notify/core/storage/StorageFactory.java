/*
 * Dagger factory producing KeyValueStorage: get() takes a Context from the injected provider and
 * builds a new storage through createStorage, and the factory keeps no instance of its own.
 */
package ru.pelraro.notify.core.storage;

import android.content.Context;

public final class StorageFactory implements dagger.internal.Factory<KeyValueStorage> {
    private final javax.inject.Provider<Context> contextProvider;

    public StorageFactory(javax.inject.Provider<Context> provider) {
        this.contextProvider = provider;
    }

    /**
     * Static creation path, usable without a factory instance.
     */
    public static KeyValueStorage createStorage(Context context) {
        return new KeyValueStorage(context);
    }

    public static StorageFactory newFactory(javax.inject.Provider<Context> provider) {
        return new StorageFactory(provider);
    }

    @Override
    public final KeyValueStorage get() {
        return createStorage(this.contextProvider.get());
    }
}
