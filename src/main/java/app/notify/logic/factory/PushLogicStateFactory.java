/*
 * Builds the state objects for push message logic, a fresh instance per call, each given the
 * shared NotifyLogicData. Fields arrive through PushLogicStateFactoryInjector and are passed on
 * without checks, so each field a state needs must be set before createState runs. It covers
 * INITIAL, PRE_SHOW, WAITING_FOR_CONTENT, NOTIFIED, LANDED and COMPLETED; other names throw
 * IllegalArgumentException, which BaseNotifyLogic.switchState turns into an InitError event.
 */
package app.notify.logic.factory;

import android.content.Context;

import androidx.annotation.NonNull;

import app.events.ApiHandler;
import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import java.util.Locale;

import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.state.landed.CompletedState;
import ru.pelraro.libnotify.logic.state.notified.InitialState;
import ru.pelraro.libnotify.logic.state.notified.LandedState;
import ru.pelraro.libnotify.logic.state.notified.NotifyPushStateNotified;
import ru.pelraro.libnotify.logic.state.notified.PreShowState;
import ru.pelraro.libnotify.logic.state.notified.WaitingForContentState;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class PushLogicStateFactory implements LogicStateFactory {

    Context context;
    dagger.Lazy<ApiStorage> pushSettingsProvider;
    dagger.Lazy<MessageBus> busProvider;
    dagger.Lazy<EventStorage> statsProvider;
    dagger.Lazy<NotificationBarManager> notificationsProvider;
    /**
     * Only the WAITING_FOR_CONTENT state receives this provider.
     */
    dagger.Lazy<AlarmReceiverProvider> apiProvider;
    /**
     * Held as a plain AppStateSource rather than a dagger.Lazy, unlike the in-app factory's
     * cacheProvider; only PRE_SHOW and NOTIFIED receive it.
     */
    AppStateSource cache;
    NotifyRequestFactory requests;
    RequestFactory requestLauncher;
    ImageLoader storage;
    dagger.Lazy<ApiClient> serviceProvider;

    /**
     * Hands itself to component.dispatchRequest, where the in-app factory calls dispatchEvent.
     */
    public PushLogicStateFactory(@NonNull ApiHandler component) {
        component.dispatchRequest(this);
    }

    @Override
    @NonNull
    public final NotifyLogicStateBase createState(@NonNull NotifyLogicStateEnum stateName,
                                                  @NonNull NotifyLogicData data) {
        switch (stateName) {
            // INITIAL and LANDED use classes from the notified package, which share names with the
            // in-app classes but take different arguments.
            case INITIAL:
                return new InitialState(
                        data,
                        busProvider,
                        pushSettingsProvider,
                        statsProvider,
                        notificationsProvider,
                        serviceProvider);
            // PRE_SHOW and NOTIFIED receive identical argument lists, including the plain cache
            // and the context.
            case PRE_SHOW:
                return new PreShowState(
                        data,
                        busProvider,
                        pushSettingsProvider,
                        statsProvider,
                        notificationsProvider,
                        cache,
                        context,
                        storage,
                        requestLauncher,
                        requests,
                        serviceProvider);
            // Here storage comes before busProvider in the argument order, unlike the other
            // states.
            case WAITING_FOR_CONTENT:
                return new WaitingForContentState(
                        data,
                        storage,
                        busProvider,
                        pushSettingsProvider,
                        statsProvider,
                        notificationsProvider,
                        apiProvider,
                        serviceProvider);
            case NOTIFIED:
                return new NotifyPushStateNotified(
                        data,
                        busProvider,
                        pushSettingsProvider,
                        statsProvider,
                        notificationsProvider,
                        cache,
                        context,
                        storage,
                        requestLauncher,
                        requests,
                        serviceProvider);
            case LANDED:
                return new LandedState(
                        data,
                        busProvider,
                        statsProvider,
                        requestLauncher,
                        requests,
                        context,
                        pushSettingsProvider,
                        serviceProvider);
            case COMPLETED:
                return new CompletedState(
                        data,
                        busProvider,
                        pushSettingsProvider,
                        serviceProvider);
            // For example WAITING_FOR_CONTENT_AND_EVENT, which only the in-app factory builds,
            // lands here.
            default:
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Not supported type %s in NotifyPushLogicStateFactory", stateName));
        }
    }
}
