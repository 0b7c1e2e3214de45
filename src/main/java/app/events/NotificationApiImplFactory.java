/*
 * Dagger factory that builds a new NotificationApiImpl on every get() call from sixteen providers.
 * The bus, the worker handler, the settings listener and the activity tracker are resolved
 * immediately; the other twelve are wrapped with DoubleCheck.lazy, so each is built only when the
 * new object first asks for it. Because the NotificationApiImpl constructor enqueues itself on the
 * worker handler, each get() call also registers one more task batch there.
 */
package app.events;

import javax.inject.Provider;

import app.inapp.PushComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import ru.pelraro.libnotify.gcm.NotifyGcmListener;
import ru.pelraro.libnotify.storage.eventsdb.EventsDao;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.libnotify.utils.tracking.ActivityTracker;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class NotificationApiImplFactory implements Factory {

    /**
     * The bus is handed to the built object as it is, and that object's flush later uses it to
     * subscribe.
     */
    private final Provider<MessageBus> bus;
    private final Provider<CoreWorkerHandler> apiProvider;
    private final Provider<InternalFactory.RequestListener> apiSettingsProvider;
    /**
     * Supplies the EventStorage; get() passes it into the events storage slot, the seventh
     * constructor argument.
     */
    private final Provider<EventStorage> settingsProvider;
    private final Provider<IntentBroadcaster> storageProvider;
    private final Provider<AppStateSource> pushStorageProvider;
    private final Provider<RequestFactory> requestsProvider;
    /**
     * Provides the ApiStorage that receives the user id and device id tracking messages in the
     * built object.
     */
    private final Provider<ApiStorage> userIdStorageProvider;
    private final Provider<GcmTokenProvider> gcmStorageProvider;
    private final Provider<EventsDao> eventsDbProvider;
    private final Provider<NotifyGcmListener> libGcmProvider;
    private final Provider<ApiClient> apiServiceProvider;
    /**
     * Supplies the PushComponent, one of the lazies the built object returns from getPendingTasks.
     */
    private final Provider<PushComponent> permanentEventsProvider;
    private final Provider<ImageLoader> localStorageProvider;
    /**
     * Resolved eagerly in get(), not wrapped in a lazy like its neighbours.
     */
    private final Provider<ActivityTracker> utilsProvider;
    private final Provider<LowMemoryListener> observersProvider;

    /**
     * Parameters follow the NotificationApiImpl constructor order, which differs from the field
     * declaration order above: the broadcaster, app-state and request providers come before the
     * EventStorage provider.
     */
    private NotificationApiImplFactory(Provider<MessageBus> bus,
                                      Provider<CoreWorkerHandler> apiProvider,
                                      Provider<InternalFactory.RequestListener> apiSettingsProvider,
                                      Provider<IntentBroadcaster> storageProvider,
                                      Provider<AppStateSource> pushStorageProvider,
                                      Provider<RequestFactory> requestsProvider,
                                      Provider<EventStorage> settingsProvider,
                                      Provider<ApiStorage> userIdStorageProvider,
                                      Provider<GcmTokenProvider> gcmStorageProvider,
                                      Provider<EventsDao> eventsDbProvider,
                                      Provider<NotifyGcmListener> libGcmProvider,
                                      Provider<ApiClient> apiServiceProvider,
                                      Provider<PushComponent> permanentEventsProvider,
                                      Provider<ImageLoader> localStorageProvider,
                                      Provider<ActivityTracker> utilsProvider,
                                      Provider<LowMemoryListener> observersProvider) {
        this.bus = bus;
        this.apiProvider = apiProvider;
        this.apiSettingsProvider = apiSettingsProvider;
        this.storageProvider = storageProvider;
        this.pushStorageProvider = pushStorageProvider;
        this.requestsProvider = requestsProvider;
        this.settingsProvider = settingsProvider;
        this.userIdStorageProvider = userIdStorageProvider;
        this.gcmStorageProvider = gcmStorageProvider;
        this.eventsDbProvider = eventsDbProvider;
        this.libGcmProvider = libGcmProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.permanentEventsProvider = permanentEventsProvider;
        this.localStorageProvider = localStorageProvider;
        this.utilsProvider = utilsProvider;
        this.observersProvider = observersProvider;
    }

    /**
     * Forwards all sixteen providers, in the constructor's order, to a new factory; the factory
     * itself holds no built objects.
     */
    public static NotificationApiImplFactory create(Provider<MessageBus> bus,
                                                  Provider<CoreWorkerHandler> apiProvider,
                                                  Provider<InternalFactory.RequestListener> apiSettingsProvider,
                                                  Provider<IntentBroadcaster> storageProvider,
                                                  Provider<AppStateSource> pushStorageProvider,
                                                  Provider<RequestFactory> requestsProvider,
                                                  Provider<EventStorage> settingsProvider,
                                                  Provider<ApiStorage> userIdStorageProvider,
                                                  Provider<GcmTokenProvider> gcmStorageProvider,
                                                  Provider<EventsDao> eventsDbProvider,
                                                  Provider<NotifyGcmListener> libGcmProvider,
                                                  Provider<ApiClient> apiServiceProvider,
                                                  Provider<PushComponent> permanentEventsProvider,
                                                  Provider<ImageLoader> localStorageProvider,
                                                  Provider<ActivityTracker> utilsProvider,
                                                  Provider<LowMemoryListener> observersProvider) {
        return new NotificationApiImplFactory(bus, apiProvider, apiSettingsProvider, storageProvider, pushStorageProvider,
                requestsProvider, settingsProvider, userIdStorageProvider, gcmStorageProvider, eventsDbProvider, libGcmProvider, apiServiceProvider, permanentEventsProvider,
                localStorageProvider, utilsProvider, observersProvider);
    }

    /**
     * Returns Object because Factory is implemented as a raw type.
     */
    @Override
    public final Object get() {
        // Arguments are positional; since each Lazy carries its own type argument, swapping two
        // lazy dependencies fails to compile rather than wiring the wrong component.
        return new NotificationApiImpl(
                bus.get(),
                apiProvider.get(),
                apiSettingsProvider.get(),
                DoubleCheck.lazy(storageProvider),
                DoubleCheck.lazy(pushStorageProvider),
                DoubleCheck.lazy(requestsProvider),
                DoubleCheck.lazy(settingsProvider),
                DoubleCheck.lazy(userIdStorageProvider),
                DoubleCheck.lazy(gcmStorageProvider),
                DoubleCheck.lazy(eventsDbProvider),
                DoubleCheck.lazy(libGcmProvider),
                DoubleCheck.lazy(apiServiceProvider),
                DoubleCheck.lazy(permanentEventsProvider),
                DoubleCheck.lazy(localStorageProvider),
                utilsProvider.get(),
                DoubleCheck.lazy(observersProvider));
    }
}
