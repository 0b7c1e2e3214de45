/*
 * Dagger factory that builds a NotifyCache from a Context provider and a PreferenceEditor
 * provider.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import javax.inject.Provider;

import ru.pelraro.notify.core.storage.PreferenceEditor;

public final class NotifyCacheFactory implements dagger.internal.Factory {

    private final Provider<Context> contextProvider;
    private final Provider<PreferenceEditor> cacheProvider;

    private NotifyCacheFactory(final Provider<Context> contextProvider, final Provider<PreferenceEditor> cacheProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
    }

    public static NotifyCacheFactory create(final Provider<Context> contextProvider,
                                            final Provider<PreferenceEditor> cacheProvider) {
        return new NotifyCacheFactory(contextProvider, cacheProvider);
    }

    @Override
    public final Object get() {
        final Context context = contextProvider.get();
        // DoubleCheck.lazy fetches the PreferenceEditor on first use and then reuses it within
        // that Lazy, whereas the Context is fetched immediately.
        final dagger.Lazy<PreferenceEditor> cacheProvider = dagger.internal.DoubleCheck.lazy(this.cacheProvider);
        return new NotifyCache(context, cacheProvider);
    }
}
