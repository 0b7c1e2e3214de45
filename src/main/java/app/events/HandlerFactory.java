/*
 * Builds an EventManager, Dagger-style, from eleven injected providers. create() only stores the
 * providers, and nothing is resolved until get() runs. Each get() call returns a new EventManager,
 * so a single shared instance exists only when a caller wraps this factory, as NotifyComponent
 * does with DoubleCheck.provider. Inside get(), the first four dependencies are fetched at once,
 * and the other seven are handed over as Lazy handles that are built only when EventManager first
 * asks for them.
 */
package app.events;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.storage.PreferenceEditor;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.eventsdb.EventsDao;

public final class HandlerFactory implements Factory {
    private final Provider<CoreWorkerHandler> apiClientProvider;
    private final Provider<InternalFactory.RequestListener> apiIdProvider;
    private final Provider<AlarmReceiverProvider> apiProvider;
    private final Provider<ApiStorage> eventsHandlerProvider;
    private final Provider<EventsDao> eventsProvider;
    private final Provider<MessageBus> messageBusProvider;
    private final Provider<NotifyRequestFactory> requestsHandlerProvider;
    private final Provider<RequestFactory> requestsProvider;
    private final Provider<AppStateSource> storageProvider;
    private final Provider<PreferenceEditor> storageProvider2;
    private final Provider<ReceiverController> storageProvider3;

    /**
     * Keep the parameter order identical here, in create() and in the get() call. NotifyComponent
     * passes raw-cast providers, so an argument in the wrong slot would still compile.
     */
    private HandlerFactory(Provider<MessageBus> messageBusProvider, Provider<CoreWorkerHandler> apiClientProvider, Provider<AppStateSource> storageProvider, Provider<InternalFactory.RequestListener> apiIdProvider, Provider<AlarmReceiverProvider> apiProvider, Provider<RequestFactory> requestsProvider, Provider<PreferenceEditor> storageProvider2, Provider<EventsDao> eventsProvider, Provider<ApiStorage> eventsHandlerProvider, Provider<NotifyRequestFactory> requestsHandlerProvider, Provider<ReceiverController> storageProvider3) {
        this.messageBusProvider = messageBusProvider;
        this.apiClientProvider = apiClientProvider;
        this.storageProvider = storageProvider;
        this.apiIdProvider = apiIdProvider;
        this.apiProvider = apiProvider;
        this.requestsProvider = requestsProvider;
        this.storageProvider2 = storageProvider2;
        this.eventsProvider = eventsProvider;
        this.eventsHandlerProvider = eventsHandlerProvider;
        this.requestsHandlerProvider = requestsHandlerProvider;
        this.storageProvider3 = storageProvider3;
    }

    /**
     * Stores the providers without calling any of them. This lets it accept DelegateFactory
     * placeholders whose delegates are set only after this call.
     */
    public static HandlerFactory create(Provider<MessageBus> messageBusProvider, Provider<CoreWorkerHandler> apiClientProvider, Provider<AppStateSource> storageProvider, Provider<InternalFactory.RequestListener> apiIdProvider, Provider<AlarmReceiverProvider> apiProvider, Provider<RequestFactory> requestsProvider, Provider<PreferenceEditor> storageProvider2, Provider<EventsDao> eventsProvider, Provider<ApiStorage> eventsHandlerProvider, Provider<NotifyRequestFactory> requestsHandlerProvider, Provider<ReceiverController> storageProvider3) {
        return new HandlerFactory(messageBusProvider, apiClientProvider, storageProvider, apiIdProvider, apiProvider, requestsProvider, storageProvider2, eventsProvider, eventsHandlerProvider, requestsHandlerProvider, storageProvider3);
    }

    @Override
    public final EventManager get() {
        // The message bus, worker handler, AppStateSource and request listener are resolved
        // immediately, so their objects are built whenever an EventManager is. Each
        // DoubleCheck.lazy wrapper is new per get() call and caches the first value it resolves.
        return new EventManager(this.messageBusProvider.get(), this.apiClientProvider.get(), this.storageProvider.get(), this.apiIdProvider.get(), DoubleCheck.lazy(this.apiProvider), DoubleCheck.lazy(this.requestsProvider), DoubleCheck.lazy(this.storageProvider2), DoubleCheck.lazy(this.eventsProvider), DoubleCheck.lazy(this.eventsHandlerProvider), DoubleCheck.lazy(this.requestsHandlerProvider), DoubleCheck.lazy(this.storageProvider3));
    }
}
