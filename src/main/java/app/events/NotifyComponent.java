/*
 * Builds and owns the notification library's object graph from a CoreComponent and an
 * InternalFactory module, in the style of a Dagger component. The constructor only wires providers
 * together; no provider is asked for a value there. That is why DelegateFactory placeholders can
 * break dependency cycles and be filled in later in the same constructor. Most services are
 * wrapped in DoubleCheck.provider and so exist once per component. getApi() returns the shared
 * NotificationApiImpl. The three dispatch methods inject fields into logic objects built
 * elsewhere, mixing values resolved at once with Lazy handles.
 */
package app.events;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.inapp.InAppManager;
import app.inapp.PushInitializer;
import app.inapp.PushInitializerFactory;
import app.inapp.PushLogicFactory;
import app.inapp.PushManager;
import app.inapp.PushManagerFactory;
import app.notify.logic.BaseNotifyLogic;
import app.notify.logic.BaseNotifyLogicInjector;
import app.notify.logic.factory.InAppLogicStateFactory;
import app.notify.logic.factory.InAppLogicStateFactoryInjector;
import app.notify.logic.factory.PushLogicStateFactory;
import app.notify.logic.factory.PushLogicStateFactoryInjector;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.pelraro.libnotify.gcm.GcmReceiverFactory;
import ru.pelraro.libnotify.gcm.NotifyGcmHandler;
import ru.pelraro.libnotify.requests.NotifyRequestFactoryImpl;
import ru.pelraro.libnotify.requests.NotifyRequestFactoryImpl_Factory;
import ru.pelraro.libnotify.storage.DiskCache;
import ru.pelraro.libnotify.storage.DiskCacheFactory;
import ru.pelraro.libnotify.storage.NotifyCache;
import ru.pelraro.libnotify.storage.NotifyCacheFactory;
import ru.pelraro.libnotify.storage.NotifySettings;
import ru.pelraro.libnotify.storage.NotifySettingsFactory;
import ru.pelraro.libnotify.storage.eventsdb.EventSqlQueries;
import ru.pelraro.libnotify.storage.eventsdb.EventSqlQueriesFactory;
import ru.pelraro.libnotify.storage.eventsdb.EventsDaoFactory;
import ru.pelraro.libnotify.storage.eventsdb.SqliteEventStorage;
import ru.pelraro.libnotify.storage.image.ImageDownloadManager;
import ru.pelraro.libnotify.storage.image.ImageDownloadManagerFactory;
import ru.pelraro.libnotify.utils.NotificationConfigProvider;
import ru.pelraro.libnotify.utils.tracking.ActivityTracker;
import ru.pelraro.libnotify.utils.tracking.ActivityTrackerFactory;
import ru.pelraro.notify.core.accounts.SimCardDataProvider;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.ApiClientFactory;
import ru.pelraro.notify.core.api.ApiClientImpl;
import ru.pelraro.notify.core.api.ConfigFactory;
import ru.pelraro.notify.core.api.ContextFactory;
import ru.pelraro.notify.core.api.CoreComponent;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.ExceptionHandlerFactory;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.api.OptionalHelperFactory;
import ru.pelraro.notify.core.api.SettingsFactory;
import ru.pelraro.notify.core.gcm.GcmFactory;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.requests.RequestsFactoryCreator;
import ru.pelraro.notify.core.storage.ReceiverController;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.ui.notifications.NotificationsFactory;
import ru.pelraro.notify.core.ui.notifications.NotificationChannelSettings;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.OptionalHelper;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class NotifyComponent implements ApiHandler {
    /**
     * The source of core services. The nested adapter providers forward to it, and dispatchEvent
     * queries it directly.
     */
    private final CoreComponent apiComponent;
    /**
     * The module instance. It backs the config, context, settings, optional helper and exception
     * handler providers, and supplies the context in the dispatch methods.
     */
    private final InternalFactory apiModule;

    private Provider<MessageBus> messageBusProvider;
    private Provider<CoreWorkerHandler> apiClientProvider;
    private Provider<InternalFactory.RequestListener> appIdProvider;
    private Provider<Context> contextProvider;
    private Provider<NotifySettings> storageProvider;
    private Provider<NotifyCache> storageFactory;
    private Provider<CoreUtils> utilsProvider;
    /**
     * A DelegateFactory placeholder until the AppStateTrackerFactory line in the constructor sets
     * its delegate. Calling get() before then fails.
     */
    private Provider<AppStateTracker> listenerRegistryProvider;
    private Provider<AlarmReceiverProvider> apiProvider;
    private Provider<InternalFactory.CoreSettings> apiCallbackProvider;
    private Provider<OptionalHelper> utilsProvider2;
    private Provider<ApiClientImpl> requestsProvider;
    private Provider<ApiClient> requestsComponentProvider;
    private Provider<ReceiverController> storageProvider2;
    private Provider<AppConfig> accountsProvider;
    private Provider<ru.pelraro.notify.core.storage.LocationProvider> locationProvider;
    private Provider<GcmTokenProvider> gcmProvider;
    /**
     * The scoped wrapper around gcmProvider; every consumer below uses this one instead of
     * gcmProvider.
     */
    private Provider<GcmTokenProvider> gcmHandlerProvider;
    private Provider<EventManager> requestsHandlerProvider;
    private Provider<RequestFactory> requestsProvider2;
    private Provider<NotifyRequestFactoryImpl> requestsQueueProvider;
    private Provider<NotifyApiSettingsImpl> eventsProvider;
    private Provider<DiskCache> eventsStorageProvider;
    private Provider<SimCardDataProvider> accountsHolderProvider;
    private Provider<RequestFactory> requestsFactory;
    private Provider<EventSqlQueries> eventsDbProvider;
    private Provider<SQLiteOpenHelper> sqliteProvider;
    private Provider<Thread.UncaughtExceptionHandler> exceptionHandlerProvider;
    private Provider<SqliteEventStorage> eventsDbFactory;
    private Provider<NotifyGcmHandler> gcmRegistrarProvider;
    private Provider<ApiHandler> selfProvider;
    private Provider<PushManager> pushProvider;
    private Provider<InAppManager> pushHandlerProvider;
    private Provider<PushInitializer> pushCoordinatorProvider;
    private Provider<ImageDownloadManager> storageActionProvider;
    private Provider<ActivityTracker> threadUtilsProvider;
    private Provider<LowMemoryListener> injectorProvider;
    private Provider<NotificationApiImpl> notifyControllerProvider;
    private Provider<NotificationChannelSettings> notificationsProvider;
    private Provider<NotificationBarManager> notificationsFactory;
    private Provider<NotificationBarManager> notificationsProvider2;

    /**
     * Adapts CoreComponent to a Provider. Like the other nested adapters it is unscoped: it asks
     * CoreComponent again on every get() and throws NullPointerException with the given message if
     * the result is null.
     */
    static final class AccountsProvider implements Provider<SimCardDataProvider> {
        private final CoreComponent apiComponent;

        AccountsProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        @Override
        public final SimCardDataProvider get() {
            SimCardDataProvider accounts = this.apiComponent.getAccounts();
            Preconditions.checkNotNull(accounts, "Cannot return null from a non-@Nullable component method");
            return accounts;
        }
    }

    static final class ApiClientProvider implements Provider<CoreWorkerHandler> {
        private final CoreComponent apiComponent;

        ApiClientProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        /**
         * dispatchEvent bypasses this adapter but performs the same null check on
         * CoreComponent.get().
         */
        @Override
        public final CoreWorkerHandler get() {
            CoreWorkerHandler worker = this.apiComponent.get();
            Preconditions.checkNotNull(worker, "Cannot return null from a non-@Nullable component method");
            return worker;
        }
    }

    static final class ApiProvider implements Provider<AlarmReceiverProvider> {
        private final CoreComponent apiComponent;

        ApiProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        @Override
        public final AlarmReceiverProvider get() {
            AlarmReceiverProvider alarmReceiverHolder = this.apiComponent.getAlarmReceiverHolder();
            Preconditions.checkNotNull(alarmReceiverHolder, "Cannot return null from a non-@Nullable component method");
            return alarmReceiverHolder;
        }
    }

    /**
     * Holds a module and a core component. Only code in this package can create one, through the
     * byte constructor, because the no-argument constructor is private.
     */
    public static final class Builder {
        InternalFactory apiModule;
        CoreComponent apiComponent;

        private Builder() {
        }

        Builder(byte ignored) {
            this();
        }
    }

    /**
     * Shares its simple name with the core LocationProvider type, which is why that type is
     * written fully qualified inside this class.
     */
    static final class LocationProvider implements Provider<ru.pelraro.notify.core.storage.LocationProvider> {
        private final CoreComponent apiComponent;

        LocationProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        @Override
        public final ru.pelraro.notify.core.storage.LocationProvider get() {
            ru.pelraro.notify.core.storage.LocationProvider location = this.apiComponent.getLocation();
            Preconditions.checkNotNull(location, "Cannot return null from a non-@Nullable component method");
            return location;
        }
    }

    static final class MessageBusProvider implements Provider<MessageBus> {
        private final CoreComponent apiComponent;

        MessageBusProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        @Override
        public final MessageBus get() {
            MessageBus components = this.apiComponent.getComponents();
            Preconditions.checkNotNull(components, "Cannot return null from a non-@Nullable component method");
            return components;
        }
    }

    static final class StorageProvider implements Provider<ReceiverController> {
        private final CoreComponent apiComponent;

        StorageProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        @Override
        public final ReceiverController get() {
            ReceiverController storage = this.apiComponent.getStorage();
            Preconditions.checkNotNull(storage, "Cannot return null from a non-@Nullable component method");
            return storage;
        }
    }

    static final class UtilsProvider implements Provider<CoreUtils> {
        private final CoreComponent apiComponent;

        UtilsProvider(CoreComponent coreComponent) {
            this.apiComponent = coreComponent;
        }

        @Override
        public final CoreUtils get() {
            CoreUtils utils = this.apiComponent.getUtils();
            Preconditions.checkNotNull(utils, "Cannot return null from a non-@Nullable component method");
            return utils;
        }
    }

    /**
     * Each provider must exist before it is passed on. Dependents that form cycles are first
     * referenced through DelegateFactory placeholders whose delegates are set later. No provider's
     * get() is called here, so the objects behind these services are created only after the
     * constructor returns.
     */
    private NotifyComponent(InternalFactory internalFactory, CoreComponent coreComponent) {
        this.apiComponent = coreComponent;
        this.apiModule = internalFactory;
        // The core-backed adapters are left unscoped because they only forward to CoreComponent.
        this.messageBusProvider = new MessageBusProvider(coreComponent);
        this.apiClientProvider = new ApiClientProvider(coreComponent);
        this.appIdProvider = ConfigFactory.create(internalFactory);
        this.contextProvider = ContextFactory.create(internalFactory);
        // Scoped, so one NotifySettings instance is shared by NotifyCache, GCM, EventManager, the
        // request factory and the push components.
        this.storageProvider = DoubleCheck.provider(NotifySettingsFactory.create(this.apiClientProvider, this.contextProvider));
        // The raw Provider cast lets this provider fill a parameter declared with a different
        // type. The generic type is not checked at compile time here or at the other raw casts
        // below.
        this.storageFactory = DoubleCheck.provider(NotifyCacheFactory.create(this.contextProvider, (Provider) this.storageProvider));
        this.utilsProvider = new UtilsProvider(coreComponent);
        // A placeholder, because AppStateTracker and EventManager each take the other's provider.
        // Its delegate is set at the AppStateTrackerFactory line.
        this.listenerRegistryProvider = new DelegateFactory<>();
        this.apiProvider = new ApiProvider(coreComponent);
        this.apiCallbackProvider = SettingsFactory.create(internalFactory);
        this.utilsProvider2 = OptionalHelperFactory.create(internalFactory);
        // This unscoped ApiClientFactory provider is wrapped on the next line. Later code uses
        // only requestsComponentProvider, so one ApiClient is shared.
        this.requestsProvider = ApiClientFactory.create(this.contextProvider, this.messageBusProvider, this.apiCallbackProvider, this.utilsProvider2);
        this.requestsComponentProvider = DoubleCheck.provider((Provider) this.requestsProvider);
        this.storageProvider2 = new StorageProvider(coreComponent);
        // AppConfig is built once from the context and passed to GCM, the request factory and the
        // GCM receiver.
        this.accountsProvider = DoubleCheck.provider(AppConfigFactory.create(this.contextProvider));
        this.locationProvider = new LocationProvider(coreComponent);
        // gcmProvider is used only to build the scoped gcmHandlerProvider on the next line.
        this.gcmProvider = GcmFactory.create(this.contextProvider, this.storageProvider2, this.apiClientProvider, this.messageBusProvider, (Provider) this.accountsProvider, (Provider) this.storageProvider);
        this.gcmHandlerProvider = DoubleCheck.provider(this.gcmProvider);
        // Placeholders for EventManager, RequestFactory and NotifyRequestFactoryImpl.
        // ApiModuleFactory on the next lines needs all three, while their own factories need
        // eventsProvider, directly or through another placeholder, so they can only be filled
        // afterwards.
        this.requestsHandlerProvider = new DelegateFactory<>();
        this.requestsProvider2 = new DelegateFactory<>();
        this.requestsQueueProvider = new DelegateFactory<>();
        // Receives the three placeholders. Their delegates are all set before the constructor
        // returns, which is before anything can call get() on them.
        this.eventsProvider = DoubleCheck.provider(ApiModuleFactory.create(this.messageBusProvider, this.apiClientProvider, (Provider) this.requestsHandlerProvider, (Provider) this.storageFactory, this.apiProvider, this.requestsProvider2, (Provider) this.requestsQueueProvider, (Provider) this.storageProvider, this.contextProvider, this.gcmHandlerProvider));
        // Wraps the shared NotifyCache. The request factory and the image download manager consume
        // it.
        this.eventsStorageProvider = DoubleCheck.provider(DiskCacheFactory.create((Provider) this.storageFactory));
        this.accountsHolderProvider = new AccountsProvider(coreComponent);
        // Fills the request-queue placeholder with a scoped NotifyRequestFactoryImpl. That object
        // still refers to the EventManager placeholder, which is filled further down.
        DelegateFactory.setDelegate(this.requestsQueueProvider, DoubleCheck.provider(NotifyRequestFactoryImpl_Factory.create(this.accountsProvider, (Provider) this.storageFactory, this.locationProvider, this.gcmHandlerProvider, (Provider) this.eventsProvider, (Provider) this.requestsHandlerProvider, (Provider) this.eventsStorageProvider, this.accountsHolderProvider, this.requestsComponentProvider, this.appIdProvider)));
        // An unscoped provider. The scoped wrapper on the next line fills requestsProvider2, and
        // that wrapper is what gets injected everywhere else.
        this.requestsFactory = RequestsFactoryCreator.create(this.apiClientProvider, this.requestsComponentProvider, (Provider) this.storageProvider, this.messageBusProvider, this.storageProvider2, (Provider) this.requestsQueueProvider);
        DelegateFactory.setDelegate(this.requestsProvider2, DoubleCheck.provider(this.requestsFactory));
        this.eventsDbProvider = EventSqlQueriesFactory.create(this.contextProvider);
        // The EventSqlQueries provider is passed where a SQLiteOpenHelper provider is expected and
        // is scoped, so one helper serves the event DAO.
        this.sqliteProvider = DoubleCheck.provider((Provider) this.eventsDbProvider);
        this.exceptionHandlerProvider = ExceptionHandlerFactory.create(internalFactory);
        // Scoped SqliteEventStorage. HandlerFactory hands it to EventManager as the EventsDao, and
        // NotificationApiImpl receives it as well.
        this.eventsDbFactory = DoubleCheck.provider(EventsDaoFactory.create(this.contextProvider, this.sqliteProvider, this.exceptionHandlerProvider, this.appIdProvider, this.messageBusProvider, (Provider) this.eventsProvider));
        // Scoped EventManager. HandlerFactory takes its providers by position:
        // listenerRegistryProvider fills the AppStateSource slot, storageProvider fills
        // PreferenceEditor, eventsDbFactory fills EventsDao, eventsProvider fills ApiStorage and
        // requestsQueueProvider fills NotifyRequestFactory. Because HandlerFactory.get() resolves
        // the AppStateSource slot at once, building EventManager builds AppStateTracker first.
        DelegateFactory.setDelegate(this.requestsHandlerProvider, DoubleCheck.provider(HandlerFactory.create(this.messageBusProvider, this.apiClientProvider, (Provider) this.listenerRegistryProvider, this.appIdProvider, this.apiProvider, this.requestsProvider2, (Provider) this.storageProvider, (Provider) this.eventsDbFactory, (Provider) this.eventsProvider, (Provider) this.requestsQueueProvider, this.storageProvider2)));
        // Closes the cycle by giving AppStateTrackerFactory the EventManager provider.
        // AppStateTracker must not resolve EventManager while it is itself being constructed, or
        // the two scoped providers would recurse into each other.
        DelegateFactory.setDelegate(this.listenerRegistryProvider, DoubleCheck.provider(AppStateTrackerFactory.create(this.apiClientProvider, this.messageBusProvider, this.utilsProvider, (Provider) this.requestsHandlerProvider)));
        // A scoped NotifyGcmHandler, handed to NotificationApiImpl.
        this.gcmRegistrarProvider = DoubleCheck.provider(GcmReceiverFactory.create(this.messageBusProvider, this.accountsProvider, (Provider) this.requestsHandlerProvider, (Provider) this.storageFactory, (Provider) this.eventsProvider, this.requestsProvider2, (Provider) this.requestsQueueProvider));
        // Always returns this component, so PushManager and InAppManager can call back into it as
        // an ApiHandler.
        this.selfProvider = InstanceFactory.create(this);
        this.pushProvider = DoubleCheck.provider(PushManagerFactory.create(this.messageBusProvider, (Provider) this.storageProvider, this.appIdProvider, this.selfProvider, (Provider) this.requestsHandlerProvider));
        this.pushHandlerProvider = DoubleCheck.provider(PushLogicFactory.create(this.messageBusProvider, this.requestsProvider2, (Provider) this.requestsQueueProvider, (Provider) this.eventsProvider, (Provider) this.requestsHandlerProvider, this.appIdProvider, (Provider) this.storageProvider, this.selfProvider));
        // Combines the two scoped push objects; NotificationApiImpl receives the result.
        this.pushCoordinatorProvider = DoubleCheck.provider(PushInitializerFactory.create(this.pushProvider, this.pushHandlerProvider));
        this.storageActionProvider = DoubleCheck.provider(ImageDownloadManagerFactory.create(this.requestsProvider2, (Provider) this.requestsQueueProvider, this.messageBusProvider, (Provider) this.eventsStorageProvider, this.apiClientProvider, this.contextProvider, (Provider) this.requestsHandlerProvider));
        this.threadUtilsProvider = DoubleCheck.provider(ActivityTrackerFactory.create(this.contextProvider));
        // The EventManager provider is passed where an EventStorage provider is expected, so the
        // low-memory listener records its event through the shared EventManager.
        this.injectorProvider = DoubleCheck.provider(LowMemoryListenerFactory.create(this.messageBusProvider, this.contextProvider, (Provider) this.requestsHandlerProvider));
        // The component's main API object. It is scoped, so getApi() always returns the same
        // instance, and it depends on many services above, so its first get() builds much of the
        // graph.
        this.notifyControllerProvider = DoubleCheck.provider(NotificationApiImplFactory.create(this.messageBusProvider, this.apiClientProvider, this.appIdProvider, (Provider) this.storageFactory, (Provider) this.listenerRegistryProvider, this.requestsProvider2, (Provider) this.requestsHandlerProvider, (Provider) this.eventsProvider, this.gcmHandlerProvider, (Provider) this.eventsDbFactory, (Provider) this.gcmRegistrarProvider, this.requestsComponentProvider, (Provider) this.pushCoordinatorProvider, (Provider) this.storageActionProvider, this.threadUtilsProvider, this.injectorProvider));
        // Wraps the provider returned by NotificationConfigProvider.getInstance(), so the channel
        // settings are resolved once.
        this.notificationsProvider = DoubleCheck.provider(NotificationConfigProvider.getInstance());
        this.notificationsFactory = NotificationsFactory.create(this.contextProvider, this.messageBusProvider, this.apiClientProvider, this.notificationsProvider);
        // NotificationsFactory is unscoped, and this wrapper holds the one NotificationBarManager
        // that the push logic receives lazily.
        this.notificationsProvider2 = DoubleCheck.provider(this.notificationsFactory);
    }

    /**
     * The unused byte argument only selects this non-private overload, which keeps the
     * two-argument constructor private.
     */
    NotifyComponent(InternalFactory internalFactory, CoreComponent coreComponent, byte ignored) {
        this(internalFactory, coreComponent);
    }

    @Override
    public final AnalyticsApi getApi() {
        // The first call constructs NotificationApiImpl and its dependencies, including the
        // EventManager and AppStateTracker pair. Later calls return the cached instance.
        return this.notifyControllerProvider.get();
    }

    @Override
    public final void dispatchEvent(InAppLogicStateFactory inAppLogicStateFactory) {
        // Injects fields into an object created outside the graph. Each DoubleCheck.lazy call
        // makes a new Lazy, but over a scoped provider it still yields the shared instance. Over
        // the unscoped bus adapter, each Lazy caches whatever CoreComponent returns first.
        InAppLogicStateFactoryInjector.injectBusProvider(inAppLogicStateFactory, DoubleCheck.lazy(this.messageBusProvider));
        // Fetched from CoreComponent directly rather than through apiClientProvider. A null result
        // throws NullPointerException here, after the bus has already been injected.
        CoreWorkerHandler apiClient = this.apiComponent.get();
        Preconditions.checkNotNull(apiClient, "Cannot return null from a non-@Nullable component method");
        InAppLogicStateFactoryInjector.injectApiClient(inAppLogicStateFactory, apiClient);
        InAppLogicStateFactoryInjector.injectStatsProvider(inAppLogicStateFactory, DoubleCheck.lazy((Provider) this.requestsHandlerProvider));
        InAppLogicStateFactoryInjector.injectCacheProvider(inAppLogicStateFactory, DoubleCheck.lazy((Provider) this.listenerRegistryProvider));
        // Resolved at once, so the first call to this method on a component builds the
        // ImageDownloadManager.
        InAppLogicStateFactoryInjector.injectStorage(inAppLogicStateFactory, this.storageActionProvider.get());
        InAppLogicStateFactoryInjector.injectPushSettingsProvider(inAppLogicStateFactory, DoubleCheck.lazy((Provider) this.eventsProvider));
        // The context is taken straight from the module on each call, not through contextProvider.
        InAppLogicStateFactoryInjector.injectContext(inAppLogicStateFactory, ContextFactory.provideContext(this.apiModule));
        // RequestFactory and NotifyRequestFactoryImpl are resolved now; both are scoped, so these
        // are the shared instances.
        InAppLogicStateFactoryInjector.injectRequestLauncher(inAppLogicStateFactory, this.requestsProvider2.get());
        InAppLogicStateFactoryInjector.injectRequests(inAppLogicStateFactory, this.requestsQueueProvider.get());
        InAppLogicStateFactoryInjector.injectServiceProvider(inAppLogicStateFactory, DoubleCheck.lazy(this.requestsComponentProvider));
    }

    @Override
    public final void dispatchMessage(BaseNotifyLogic baseNotifyLogic) {
        // Only the EventManager handle is injected. Resolving that Lazy later builds EventManager
        // together with the dependencies it fetches at once.
        BaseNotifyLogicInjector.injectStatsProvider(baseNotifyLogic, DoubleCheck.lazy((Provider) this.requestsHandlerProvider));
    }

    @Override
    public final void dispatchRequest(PushLogicStateFactory pushLogicStateFactory) {
        // Follows the same pattern as dispatchEvent, adding the notification, alarm and cache
        // dependencies.
        PushLogicStateFactoryInjector.injectBusProvider(pushLogicStateFactory, DoubleCheck.lazy(this.messageBusProvider));
        PushLogicStateFactoryInjector.injectPushSettingsProvider(pushLogicStateFactory, DoubleCheck.lazy((Provider) this.eventsProvider));
        PushLogicStateFactoryInjector.injectStatsProvider(pushLogicStateFactory, DoubleCheck.lazy((Provider) this.requestsHandlerProvider));
        // A Lazy over the scoped NotificationBarManager, so the bar manager is not built until the
        // push logic uses it.
        PushLogicStateFactoryInjector.injectNotificationsProvider(pushLogicStateFactory, DoubleCheck.lazy(this.notificationsProvider2));
        PushLogicStateFactoryInjector.injectStorage(pushLogicStateFactory, this.storageActionProvider.get());
        PushLogicStateFactoryInjector.injectApiProvider(pushLogicStateFactory, DoubleCheck.lazy(this.apiProvider));
        // Unlike in dispatchEvent, AppStateTracker is resolved at once here, so it is built during
        // this call if it does not exist yet.
        PushLogicStateFactoryInjector.injectCache(pushLogicStateFactory, this.listenerRegistryProvider.get());
        PushLogicStateFactoryInjector.injectContext(pushLogicStateFactory, ContextFactory.provideContext(this.apiModule));
        PushLogicStateFactoryInjector.injectRequestLauncher(pushLogicStateFactory, this.requestsProvider2.get());
        PushLogicStateFactoryInjector.injectRequests(pushLogicStateFactory, this.requestsQueueProvider.get());
        PushLogicStateFactoryInjector.injectServiceProvider(pushLogicStateFactory, DoubleCheck.lazy(this.requestsComponentProvider));
    }
}
