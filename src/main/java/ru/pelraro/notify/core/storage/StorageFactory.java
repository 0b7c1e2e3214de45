package ru.pelraro.notify.core.storage;

import android.content.Context;

/**
 * Each get builds a new KeyValueStorage from the current context; nothing is cached.
 */
public final class StorageFactory implements f.c.c<KeyValueStorage> {
    private final h.a.a<Context> contextProvider;

    public StorageFactory(h.a.a<Context> provider) {
        this.contextProvider = provider;
    }

    /**
     * Static form for callers that already hold a Context and need no provider.
     */
    public static KeyValueStorage createStorage(Context context) {
        return new KeyValueStorage(context);
    }

    public static StorageFactory newFactory(h.a.a<Context> provider) {
        return new StorageFactory(provider);
    }

    @Override
    public final KeyValueStorage get() {
        return createStorage(this.contextProvider.get());
    }
}
