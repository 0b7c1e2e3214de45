package ru.pelraro.libnotify.storage;

import android.content.Context;

import h.a.a;

import ru.pelraro.notify.core.api.CoreWorkerHandler;

public final class NotifySettingsFactory implements f.c.c {

    private final a<CoreWorkerHandler> apiProvider;
    private final a<Context> contextProvider;

    private NotifySettingsFactory(final a<CoreWorkerHandler> apiProvider,
                                  final a<Context> contextProvider) {
        this.apiProvider = apiProvider;
        this.contextProvider = contextProvider;
    }

    public static NotifySettingsFactory create(final a<CoreWorkerHandler> apiProvider,
                                               final a<Context> contextProvider) {
        return new NotifySettingsFactory(apiProvider, contextProvider);
    }

    @Override
    public final Object get() {
        // Both providers are resolved on every get(), and each call returns a new NotifySettings.
        final CoreWorkerHandler api = apiProvider.get();
        final Context context = contextProvider.get();
        return new NotifySettings(api, context);
    }
}
