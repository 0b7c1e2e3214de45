/*
 * Produces NotifyRequestFactoryImpl instances through dagger's Factory interface. The static
 * create method captures one javax.inject Provider per constructor argument. Each get() call then
 * builds a new implementation: it resolves AppConfig and RequestListener immediately and wraps
 * every other provider in DoubleCheck.lazy. Those wrapped dependencies are therefore fetched on
 * first use and then reused by that implementation.
 */
package ru.pelraro.libnotify.requests;

import app.events.ApiStorage;
import app.events.AppConfig;
import app.events.EventStorage;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.libnotify.storage.Cache;
import ru.pelraro.notify.core.accounts.SimCardDataProvider;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.InternalFactory.RequestListener;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.LocationProvider;

/**
 * Holds providers rather than values, so nothing is resolved until get() is called.
 */
public final class NotifyRequestFactoryImpl_Factory implements Factory<NotifyRequestFactoryImpl> {
    private final Provider<AppConfig> configProvider;
    private final Provider<IntentBroadcaster> storageProvider;
    private final Provider<LocationProvider> stateStorageProvider;
    private final Provider<GcmTokenProvider> gcmProvider;
    private final Provider<ApiStorage> taskProvider;
    private final Provider<EventStorage> actionProvider;
    private final Provider<Cache> contentStorageProvider;
    private final Provider<SimCardDataProvider> accountsProvider;
    private final Provider<ApiClient> apiProvider;
    private final Provider<RequestListener> apiConfigProvider;

    /**
     * Private, so instances come only from create. The fields just retain the providers for later
     * get() calls.
     */
    private NotifyRequestFactoryImpl_Factory(Provider<AppConfig> configProvider,
                                             Provider<IntentBroadcaster> storageProvider,
                                             Provider<LocationProvider> stateStorageProvider,
                                             Provider<GcmTokenProvider> gcmProvider,
                                             Provider<ApiStorage> taskProvider,
                                             Provider<EventStorage> actionProvider,
                                             Provider<Cache> contentStorageProvider,
                                             Provider<SimCardDataProvider> accountsProvider,
                                             Provider<ApiClient> apiProvider,
                                             Provider<RequestListener> apiConfigProvider) {
        this.configProvider = configProvider;
        this.storageProvider = storageProvider;
        this.stateStorageProvider = stateStorageProvider;
        this.gcmProvider = gcmProvider;
        this.taskProvider = taskProvider;
        this.actionProvider = actionProvider;
        this.contentStorageProvider = contentStorageProvider;
        this.accountsProvider = accountsProvider;
        this.apiProvider = apiProvider;
        this.apiConfigProvider = apiConfigProvider;
    }

    /**
     * Arguments must arrive in the same order as the NotifyRequestFactoryImpl constructor, because
     * get() forwards them positionally.
     */
    public static NotifyRequestFactoryImpl_Factory create(Provider<AppConfig> configProvider,
                                                          Provider<IntentBroadcaster> storageProvider,
                                                          Provider<LocationProvider> stateStorageProvider,
                                                          Provider<GcmTokenProvider> gcmProvider,
                                                          Provider<ApiStorage> taskProvider,
                                                          Provider<EventStorage> actionProvider,
                                                          Provider<Cache> contentStorageProvider,
                                                          Provider<SimCardDataProvider> accountsProvider,
                                                          Provider<ApiClient> apiProvider,
                                                          Provider<RequestListener> apiConfigProvider) {
        return new NotifyRequestFactoryImpl_Factory(configProvider, storageProvider,
                stateStorageProvider, gcmProvider, taskProvider, actionProvider,
                contentStorageProvider, accountsProvider, apiProvider, apiConfigProvider);
    }

    @Override
    public final NotifyRequestFactoryImpl get() {
        // Each get() makes a fresh implementation with its own Lazy wrappers, and each wrapper
        // calls its provider at most once. config and apiConfig are fetched eagerly because the
        // implementation stores them as plain values, not as Lazy handles.
        return new NotifyRequestFactoryImpl(configProvider.get(), DoubleCheck.lazy(storageProvider),
                DoubleCheck.lazy(stateStorageProvider), DoubleCheck.lazy(gcmProvider), DoubleCheck.lazy(taskProvider),
                DoubleCheck.lazy(actionProvider), DoubleCheck.lazy(contentStorageProvider),
                DoubleCheck.lazy(accountsProvider), DoubleCheck.lazy(apiProvider), apiConfigProvider.get());
    }
}
