/*
 * Static setters that fill the package-private fields of a PushLogicStateFactory from outside the
 * object. Each stores its argument as given, so a null is accepted and only surfaces when
 * createState passes it to a state. The order of calls does not matter, but every field a
 * requested state needs must be set before the factory builds it.
 */
package app.notify.logic.factory;

import android.content.Context;

import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class PushLogicStateFactoryInjector {

    public static void injectContext(PushLogicStateFactory instance,
                                     Context context) {
        instance.context = context;
    }

    public static void injectBusProvider(PushLogicStateFactory instance,
                                         dagger.Lazy<MessageBus> busProvider) {
        instance.busProvider = busProvider;
    }

    /**
     * An instance is supplied here rather than a dagger.Lazy, so the cache object exists when this
     * setter runs.
     */
    public static void injectCache(PushLogicStateFactory instance,
                                   AppStateSource cache) {
        instance.cache = cache;
    }

    public static void injectRequests(PushLogicStateFactory instance,
                                      NotifyRequestFactory requests) {
        instance.requests = requests;
    }

    public static void injectRequestLauncher(PushLogicStateFactory instance,
                                             RequestFactory requestLauncher) {
        instance.requestLauncher = requestLauncher;
    }

    public static void injectStorage(PushLogicStateFactory instance,
                                     ImageLoader storage) {
        instance.storage = storage;
    }

    public static void injectPushSettingsProvider(PushLogicStateFactory instance,
                                                  dagger.Lazy<ApiStorage> pushSettingsProvider) {
        instance.pushSettingsProvider = pushSettingsProvider;
    }

    /**
     * statsProvider goes to every push state except COMPLETED.
     */
    public static void injectStatsProvider(PushLogicStateFactory instance,
                                           dagger.Lazy<EventStorage> statsProvider) {
        instance.statsProvider = statsProvider;
    }

    public static void injectNotificationsProvider(PushLogicStateFactory instance,
                                                   dagger.Lazy<NotificationBarManager> notificationsProvider) {
        instance.notificationsProvider = notificationsProvider;
    }

    /**
     * apiProvider is used only when building WAITING_FOR_CONTENT.
     */
    public static void injectApiProvider(PushLogicStateFactory instance,
                                         dagger.Lazy<AlarmReceiverProvider> apiProvider) {
        instance.apiProvider = apiProvider;
    }

    /**
     * serviceProvider reaches every state the push factory creates, so it is needed even for
     * INITIAL.
     */
    public static void injectServiceProvider(PushLogicStateFactory instance,
                                             dagger.Lazy<ApiClient> serviceProvider) {
        instance.serviceProvider = serviceProvider;
    }
}
