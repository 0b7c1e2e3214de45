/*
 * Builds NotifyGcmHandler instances for Dagger. Each get() call fetches three dependencies from
 * their providers at once and wraps the other four in DoubleCheck lazies, so those are resolved
 * only when the handler first asks for them. The factory keeps only providers, so every get()
 * creates a new handler.
 */
package ru.pelraro.libnotify.gcm;

import app.events.ApiStorage;
import app.events.AppConfig;
import app.events.EventStorage;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.requests.RequestFactory;

public final class GcmReceiverFactory implements dagger.internal.Factory {
    /**
     * Each provider is stored as given and is queried only inside get(), so building the factory
     * does no dependency work.
     */
    private final javax.inject.Provider<MessageBus> componentsProvider;
    private final javax.inject.Provider<AppConfig> settingsProvider;
    private final javax.inject.Provider<EventStorage> trackerProvider;
    private final javax.inject.Provider<IntentBroadcaster> storageProvider;
    private final javax.inject.Provider<ApiStorage> taskProvider;
    private final javax.inject.Provider<RequestFactory> requestsProvider;
    private final javax.inject.Provider<NotifyRequestFactory> gcmRequestProvider;

    private GcmReceiverFactory(javax.inject.Provider<MessageBus> componentsProvider, javax.inject.Provider<AppConfig> settingsProvider, javax.inject.Provider<EventStorage> trackerProvider, javax.inject.Provider<IntentBroadcaster> storageProvider, javax.inject.Provider<ApiStorage> taskProvider, javax.inject.Provider<RequestFactory> requestsProvider, javax.inject.Provider<NotifyRequestFactory> gcmRequestProvider) {
        this.componentsProvider = componentsProvider;
        this.settingsProvider = settingsProvider;
        this.trackerProvider = trackerProvider;
        this.storageProvider = storageProvider;
        this.taskProvider = taskProvider;
        this.requestsProvider = requestsProvider;
        this.gcmRequestProvider = gcmRequestProvider;
    }

    /**
     * This is the only way to get an instance because the constructor is private. The argument
     * order is the order in which get() passes the dependencies to the NotifyGcmHandler
     * constructor.
     */
    public static GcmReceiverFactory create(javax.inject.Provider<MessageBus> componentsProvider, javax.inject.Provider<AppConfig> settingsProvider, javax.inject.Provider<EventStorage> trackerProvider, javax.inject.Provider<IntentBroadcaster> storageProvider, javax.inject.Provider<ApiStorage> taskProvider, javax.inject.Provider<RequestFactory> requestsProvider, javax.inject.Provider<NotifyRequestFactory> gcmRequestProvider) {
        return new GcmReceiverFactory(componentsProvider, settingsProvider, trackerProvider, storageProvider, taskProvider, requestsProvider, gcmRequestProvider);
    }

    @Override
    public final Object get() {
        // These three are resolved right away, so any failure in building them shows up when the
        // handler is created, not later.
        MessageBus components = this.componentsProvider.get();
        AppConfig settings = this.settingsProvider.get();
        EventStorage events = this.trackerProvider.get();
        // the remaining dependencies are resolved lazily
        dagger.Lazy storage = dagger.internal.DoubleCheck.lazy(this.storageProvider);
        // DoubleCheck.lazy memoizes: the first get() on each Lazy calls its provider, and later
        // calls return that same instance.
        dagger.Lazy tasks = dagger.internal.DoubleCheck.lazy(this.taskProvider);
        dagger.Lazy requests = dagger.internal.DoubleCheck.lazy(this.requestsProvider);
        dagger.Lazy gcmRequests = dagger.internal.DoubleCheck.lazy(this.gcmRequestProvider);
        // The result is typed Object because the raw Factory interface is implemented, so callers
        // must cast it.
        return new NotifyGcmHandler(components, settings, events, storage, tasks, requests, gcmRequests);
    }
}
