/*
 * Dagger factory that builds NotifySettings from a CoreWorkerHandler provider and a Context
 * provider; create is the only entry point because the constructor is private.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.CoreWorkerHandler;

public final class NotifySettingsFactory implements dagger.internal.Factory {

    private final Provider<CoreWorkerHandler> apiProvider;
    private final Provider<Context> contextProvider;

    private NotifySettingsFactory(final Provider<CoreWorkerHandler> apiProvider,
                                  final Provider<Context> contextProvider) {
        this.apiProvider = apiProvider;
        this.contextProvider = contextProvider;
    }

    public static NotifySettingsFactory create(final Provider<CoreWorkerHandler> apiProvider,
                                               final Provider<Context> contextProvider) {
        return new NotifySettingsFactory(apiProvider, contextProvider);
    }

    @Override
    public final Object get() {
        final CoreWorkerHandler api = apiProvider.get();
        final Context context = contextProvider.get();
        return new NotifySettings(api, context);
    }
}
