package ru.pelraro.libnotify.gcm;

import app.events.ApiStorage;
import app.events.AppConfig;
import app.events.EventStorage;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.requests.RequestFactory;

/**
 * Each get() call builds a new NotifyGcmHandler. The factory itself holds only the seven providers
 * it was given and keeps no handler between calls.
 */
public final class GcmReceiverFactory implements f.c.c {
    private final h.a.a<MessageBus> componentsProvider;
    private final h.a.a<AppConfig> settingsProvider;
    private final h.a.a<EventStorage> trackerProvider;
    private final h.a.a<IntentBroadcaster> storageProvider;
    private final h.a.a<ApiStorage> taskProvider;
    private final h.a.a<RequestFactory> requestsProvider;
    private final h.a.a<NotifyRequestFactory> gcmRequestProvider;

    private GcmReceiverFactory(h.a.a<MessageBus> componentsProvider, h.a.a<AppConfig> settingsProvider, h.a.a<EventStorage> trackerProvider, h.a.a<IntentBroadcaster> storageProvider, h.a.a<ApiStorage> taskProvider, h.a.a<RequestFactory> requestsProvider, h.a.a<NotifyRequestFactory> gcmRequestProvider) {
        this.componentsProvider = componentsProvider;
        this.settingsProvider = settingsProvider;
        this.trackerProvider = trackerProvider;
        this.storageProvider = storageProvider;
        this.taskProvider = taskProvider;
        this.requestsProvider = requestsProvider;
        this.gcmRequestProvider = gcmRequestProvider;
    }

    public static GcmReceiverFactory create(h.a.a<MessageBus> componentsProvider, h.a.a<AppConfig> settingsProvider, h.a.a<EventStorage> trackerProvider, h.a.a<IntentBroadcaster> storageProvider, h.a.a<ApiStorage> taskProvider, h.a.a<RequestFactory> requestsProvider, h.a.a<NotifyRequestFactory> gcmRequestProvider) {
        return new GcmReceiverFactory(componentsProvider, settingsProvider, trackerProvider, storageProvider, taskProvider, requestsProvider, gcmRequestProvider);
    }

    @Override
    public final Object get() {
        // These three providers are queried on every get(), so each handler receives whatever
        // instances they return at that moment.
        MessageBus components = this.componentsProvider.get();
        AppConfig settings = this.settingsProvider.get();
        EventStorage events = this.trackerProvider.get();
        // the remaining dependencies are resolved lazily
        f.a storage = f.c.b.a(this.storageProvider);
        f.a tasks = f.c.b.a(this.taskProvider);
        f.a requests = f.c.b.a(this.requestsProvider);
        f.a gcmRequests = f.c.b.a(this.gcmRequestProvider);
        // Argument order follows the NotifyGcmHandler constructor: the three resolved objects
        // first, then the four wrapped providers in declaration order.
        return new NotifyGcmHandler(components, settings, events, storage, tasks, requests, gcmRequests);
    }
}
