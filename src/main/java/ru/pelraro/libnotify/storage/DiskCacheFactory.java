/*
 * Dagger factory that builds a DiskCache from the IntentBroadcaster supplied by its provider;
 * create is the only entry point because the constructor is private.
 */
package ru.pelraro.libnotify.storage;

import javax.inject.Provider;

import ru.pelraro.notify.core.storage.IntentBroadcaster;

public final class DiskCacheFactory implements dagger.internal.Factory {

    private final Provider<IntentBroadcaster> provider;

    private DiskCacheFactory(final Provider<IntentBroadcaster> provider) {
        this.provider = provider;
    }

    public static DiskCacheFactory create(final Provider<IntentBroadcaster> provider) {
        return new DiskCacheFactory(provider);
    }

    @Override
    public final Object get() {
        final IntentBroadcaster applicationContext = provider.get();
        return new DiskCache(applicationContext);
    }
}
