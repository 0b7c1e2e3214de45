package ru.pelraro.libnotify.storage;

import android.content.Context;

import h.a.a;

import ru.pelraro.notify.core.storage.PreferenceEditor;

public final class NotifyCacheFactory implements f.c.c {

    private final a<Context> contextProvider;
    private final a<PreferenceEditor> cacheProvider;

    private NotifyCacheFactory(final a<Context> contextProvider, final a<PreferenceEditor> cacheProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
    }

    public static NotifyCacheFactory create(final a<Context> contextProvider,
                                            final a<PreferenceEditor> cacheProvider) {
        return new NotifyCacheFactory(contextProvider, cacheProvider);
    }

    @Override
    public final Object get() {
        // The context is resolved now, once per get() call.
        final Context context = contextProvider.get();
        // The PreferenceEditor provider is never called here. It is passed on, wrapped by f.c.b.a,
        // to NotifyCache.
        final f.a<PreferenceEditor> cacheProvider = f.c.b.a(this.cacheProvider);
        // Each get() returns a new NotifyCache.
        return new NotifyCache(context, cacheProvider);
    }
}
