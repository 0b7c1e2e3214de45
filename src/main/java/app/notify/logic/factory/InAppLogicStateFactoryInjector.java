/*
 * Static setters that fill the package-private fields of an InAppLogicStateFactory from outside
 * the object. Each stores its argument as given, so a null is accepted and only shows up when
 * createState hands it to a state. Call order does not matter, but every field a requested state
 * needs must be set first.
 */
package app.notify.logic.factory;

import android.content.Context;

import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class InAppLogicStateFactoryInjector {

    public static void injectContext(InAppLogicStateFactory instance,
                                     Context context) {
        // The context reaches only LandedState.
        instance.context = context;
    }

    public static void injectBusProvider(InAppLogicStateFactory instance,
                                         dagger.Lazy<MessageBus> busProvider) {
        instance.busProvider = busProvider;
    }

    public static void injectRequests(InAppLogicStateFactory instance,
                                      NotifyRequestFactory requests) {
        instance.requests = requests;
    }

    public static void injectStorage(InAppLogicStateFactory instance,
                                     ImageLoader storage) {
        instance.storage = storage;
    }

    /**
     * This CoreWorkerHandler is passed only to WaitingState.
     */
    public static void injectApiClient(InAppLogicStateFactory instance,
                                       CoreWorkerHandler apiClient) {
        instance.apiClient = apiClient;
    }

    /**
     * requestLauncher and requests are used only by LandedState.
     */
    public static void injectRequestLauncher(InAppLogicStateFactory instance,
                                             RequestFactory requestLauncher) {
        instance.requestLauncher = requestLauncher;
    }

    /**
     * Despite its name this setter fills the field logger, which only WaitingState and LandedState
     * receive.
     */
    public static void injectStatsProvider(InAppLogicStateFactory instance,
                                           dagger.Lazy<EventStorage> logger) {
        instance.logger = logger;
    }

    /**
     * cacheProvider goes to WaitingState and LandedState.
     */
    public static void injectCacheProvider(InAppLogicStateFactory instance,
                                           dagger.Lazy<AppStateSource> cacheProvider) {
        instance.cacheProvider = cacheProvider;
    }

    /**
     * pushSettingsProvider and serviceProvider reach all four in-app states, so they are needed
     * even to build INITIAL.
     */
    public static void injectPushSettingsProvider(InAppLogicStateFactory instance,
                                                  dagger.Lazy<ApiStorage> pushSettingsProvider) {
        instance.pushSettingsProvider = pushSettingsProvider;
    }

    public static void injectServiceProvider(InAppLogicStateFactory instance,
                                             dagger.Lazy<ApiClient> serviceProvider) {
        instance.serviceProvider = serviceProvider;
    }
}
