/*
 * Builds the state objects for in-app message logic, one new instance per call, each given the
 * caller's NotifyLogicData. The fields are set through InAppLogicStateFactoryInjector and passed
 * on without checks, so each one a state needs must be set before createState runs. It covers
 * INITIAL, WAITING_FOR_CONTENT_AND_EVENT, LANDED and COMPLETED; any other name throws.
 */
package app.notify.logic.factory;

import android.content.Context;

import androidx.annotation.NonNull;

import app.events.ApiHandler;
import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import java.util.Locale;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.state.inapp.InitialState;
import ru.pelraro.libnotify.logic.state.inapp.LandedState;
import ru.pelraro.libnotify.logic.state.inapp.WaitingState;
import ru.pelraro.libnotify.logic.state.landed.CompletedState;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class InAppLogicStateFactory implements LogicStateFactory {

    Context context;
    dagger.Lazy<MessageBus> busProvider;
    NotifyRequestFactory requests;
    ImageLoader storage;
    RequestFactory requestLauncher;
    CoreWorkerHandler apiClient;
    /**
     * Holds the EventStorage provider that injectStatsProvider sets; WaitingState and LandedState
     * receive it.
     */
    dagger.Lazy<EventStorage> logger;
    dagger.Lazy<AppStateSource> cacheProvider;
    dagger.Lazy<ApiStorage> pushSettingsProvider;
    dagger.Lazy<ApiClient> serviceProvider;

    /**
     * Passes itself to component.dispatchEvent; the constructor assigns no field itself.
     */
    public InAppLogicStateFactory(ApiHandler component) {
        component.dispatchEvent(this);
    }

    @Override
    @NonNull
    public final NotifyLogicStateBase createState(@NonNull NotifyLogicStateEnum stateName,
                                                  @NonNull NotifyLogicData data)
            throws NotifyGcmMessage.IllegalContentException {
        // The dagger.Lazy wrappers go to the states unresolved, so each state decides when to call
        // get on a provider.
        switch (stateName) {
            case INITIAL:
                return new InitialState(
                        data,
                        busProvider,
                        pushSettingsProvider,
                        serviceProvider);
            case WAITING_FOR_CONTENT_AND_EVENT:
                return new WaitingState(
                        data,
                        busProvider,
                        apiClient,
                        logger,
                        cacheProvider,
                        storage,
                        pushSettingsProvider,
                        serviceProvider);
            case LANDED:
                return new LandedState(
                        data,
                        context,
                        busProvider,
                        cacheProvider,
                        logger,
                        requestLauncher,
                        requests,
                        pushSettingsProvider,
                        serviceProvider);
            // CompletedState comes from the landed package and takes the same four arguments as in
            // PushLogicStateFactory.
            case COMPLETED:
                return new CompletedState(
                        data,
                        busProvider,
                        pushSettingsProvider,
                        serviceProvider);
            // For example PRE_SHOW or NOTIFIED, which only the push factory builds, end here;
            // BaseNotifyLogic.switchState catches the exception and reports an InitError event.
            default:
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Not supported type %s in NotifyInAppLogicStateFactory", stateName));
        }
    }
}
