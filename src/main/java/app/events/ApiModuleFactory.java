/*
 * Dagger factory that assembles a NotifyApiSettingsImpl from ten providers. On every get() call
 * the message bus and worker handler are resolved at once, while the remaining eight providers are
 * wrapped with DoubleCheck.lazy, so each of those is resolved only when the new instance first
 * asks for it and is then reused by that instance. No instance is cached here: each get() returns
 * a fresh object with its own set of lazy wrappers.
 */
package app.events;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class ApiModuleFactory implements Factory {

    /**
     * This provider and the next are called directly in get(); every provider after them reaches
     * the built object only wrapped in a lazy.
     */
    private final Provider<MessageBus> busProvider;
    private final Provider<CoreWorkerHandler> apiProvider;
    private final Provider<EventStorage> cacheProvider;
    private final Provider<IntentBroadcaster> storageProvider;
    private final Provider<AlarmReceiverProvider> apiAdapterProvider;
    private final Provider<RequestFactory> requestsProvider;
    private final Provider<NotifyRequestFactory> requesterProvider;
    private final Provider<PreferenceEditor> storageFactoryProvider;
    private final Provider<Context> contextProvider;
    private final Provider<GcmTokenProvider> gcmProvider;

    /**
     * Private, so instances are made only through create, which forwards all ten providers
     * unchanged.
     */
    private ApiModuleFactory(
                             Provider<MessageBus> busProvider,
                             Provider<CoreWorkerHandler> apiProvider,
                             Provider<EventStorage> cacheProvider,
                             Provider<IntentBroadcaster> storageProvider,
                             Provider<AlarmReceiverProvider> apiAdapterProvider,
                             Provider<RequestFactory> requestsProvider,
                             Provider<NotifyRequestFactory> requesterProvider,
                             Provider<PreferenceEditor> storageFactoryProvider,
                             Provider<Context> contextProvider,
                             Provider<GcmTokenProvider> gcmProvider) {
        this.busProvider = busProvider;
        this.apiProvider = apiProvider;
        this.cacheProvider = cacheProvider;
        this.storageProvider = storageProvider;
        this.apiAdapterProvider = apiAdapterProvider;
        this.requestsProvider = requestsProvider;
        this.requesterProvider = requesterProvider;
        this.storageFactoryProvider = storageFactoryProvider;
        this.contextProvider = contextProvider;
        this.gcmProvider = gcmProvider;
    }

    /**
     * Static entry point that forwards its ten providers, in the same order, to the private
     * constructor.
     */
    public static ApiModuleFactory create(
                                        Provider<MessageBus> busProvider,
                                        Provider<CoreWorkerHandler> apiProvider,
                                        Provider<EventStorage> cacheProvider,
                                        Provider<IntentBroadcaster> storageProvider,
                                        Provider<AlarmReceiverProvider> apiAdapterProvider,
                                        Provider<RequestFactory> requestsProvider,
                                        Provider<NotifyRequestFactory> requesterProvider,
                                        Provider<PreferenceEditor> storageFactoryProvider,
                                        Provider<Context> contextProvider,
                                        Provider<GcmTokenProvider> gcmProvider) {
        return new ApiModuleFactory(busProvider, apiProvider, cacheProvider, storageProvider, apiAdapterProvider,
                requestsProvider, requesterProvider, storageFactoryProvider, contextProvider, gcmProvider);
    }

    /**
     * Returns Object because Factory is implemented as a raw type, so the concrete type of the
     * result is not visible to callers at compile time.
     */
    @Override
    public final Object get() {
        return new NotifyApiSettingsImpl(
                busProvider.get(),
                apiProvider.get(),
                DoubleCheck.lazy(cacheProvider),
                DoubleCheck.lazy(storageProvider),
                DoubleCheck.lazy(apiAdapterProvider),
                DoubleCheck.lazy(requestsProvider),
                DoubleCheck.lazy(requesterProvider),
                DoubleCheck.lazy(storageFactoryProvider),
                DoubleCheck.lazy(contextProvider),
                DoubleCheck.lazy(gcmProvider));
    }
}
