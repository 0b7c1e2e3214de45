/*
 * Shows an in-app message's landing screen. On entry, if the app session is in the foreground, it
 * looks up the landing named by the message's inapp_landing id in the message's landing map and
 * starts NewImageAndTextActivity for it, sending an opened or an error event; in the background it
 * sends control back to the waiting state. Bus messages go to the parent landed-state logic first,
 * and a COMPLETED result from it becomes WAITING_FOR_CONTENT_AND_EVENT, so the message goes back
 * to waiting instead of finishing.
 */
package ru.pelraro.libnotify.logic.state.inapp;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import java.util.Map;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.state.landed.NotifyCommonStateLanded;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.ui.activities.NewImageAndTextActivity;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class LandedState extends NotifyCommonStateLanded {
    private Context context;
    /**
     * Session source; only its foreground flag is read here, to decide whether the landing can be
     * shown now.
     */
    private dagger.Lazy<AppStateSource> settings;
    private dagger.Lazy<EventStorage> statistics;

    public LandedState(NotifyLogicData data,
                Context context,
                dagger.Lazy<MessageBus> busProvider,
                dagger.Lazy<AppStateSource> settings,
                dagger.Lazy<EventStorage> statisticsProvider,
                RequestFactory requestFactory,
                NotifyRequestFactory notifyRequestFactory,
                dagger.Lazy<ApiStorage> togglesProvider,
                dagger.Lazy<ApiClient> connectorProvider) {
        super(NotifyLogicStateEnum.LANDED, data, busProvider, statisticsProvider,
                requestFactory, notifyRequestFactory, context, togglesProvider, connectorProvider);
        this.context = context;
        this.settings = settings;
        this.statistics = statisticsProvider;
    }

    @Override
    public final @NonNull NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase prevState)
            throws NotifyGcmMessage.IllegalContentException {
        // An activity is launched only while the app is in the foreground; otherwise the message
        // goes back to waiting, and the waiting state checks the foreground flag again before it
        // fires.
        if (settings.get().getSession().foreground) {
            final String landingId = data.getMessage().inapp.inapp_landing;
            // These checks can throw IllegalContentException, which is declared rather than
            // caught, so it reaches the caller instead of producing a state.
            NotifyGcmMessage.requireNonEmpty(landingId, "InAppLanding");
            final Map<String, NotifyGcmMessage.Notification.Landing> landingMap = data.getMessage().inapp.landing;
            NotifyGcmMessage.requireNotNullValue(landingMap, "InAppLandingMap");
            // If the id has no entry in the map, the null landing fails inside
            // startLandingActivity's try block, before any activity starts. That ends as COMPLETED
            // with an ActivityError event.
            return startLandingActivity(landingMap.get(landingId), landingId);
        } else {
            return NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT;
        }
    }

    @Override
    public final @Nullable NotifyLogicStateEnum handleMessage(final @NonNull BusMessageType type, final @NonNull Message message)
            throws NotifyGcmMessage.IllegalContentException {
        // A null result from the parent keeps this state at LANDED; any result other than
        // COMPLETED is passed on unchanged.
        final NotifyLogicStateEnum handled = super.handleMessage(type, message);
        // COMPLETED is remapped so the in-app message returns to waiting for its events and
        // content rather than ending.
        if (handled == NotifyLogicStateEnum.COMPLETED) {
            return NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT;
        }
        return (handled != null) ? handled : NotifyLogicStateEnum.LANDED;
    }

    private @NonNull NotifyLogicStateEnum startLandingActivity(@NonNull NotifyGcmMessage.Notification.Landing landing,
                                                               @NonNull String landingId) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity, and CLEAR_TOP brings an existing instance forward in its task; the message
            // id and landing id travel as extras for the activity.
            final Intent startActivity = new Intent(context, NewImageAndTextActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("notification_id", data.getMessageId())
                    .putExtra("activity_id", landingId);
            final EventStorage eventStorage = statistics.get();
            // A null type leads to the error event and COMPLETED through the catch block below,
            // before the activity is started.
            if (landing.type == null) {
                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
            }
            // The opened event is sent only after startActivity returns; an exception from sending
            // that event also ends in the catch, so the result is then COMPLETED although the
            // activity was started.
            context.startActivity(startActivity);
            eventStorage.sendEvent("NotifyMessageLandingOpened", landing.type,
                    buildStateProps(), statisticsData(data.getMessage()), getSendMode());
            return NotifyLogicStateEnum.LANDED;
        } catch (Throwable ex) {
            Logger.error("NotifyInAppStateLanded", "Failed to start activity", ex);
            statistics.get().sendEvent("NotifyMessageErrorType", "ActivityError",
                    buildStateProps(), statisticsData(data.getMessage()), getSendMode());
        }
        return NotifyLogicStateEnum.COMPLETED;
    }

    // In-app messages are reported by their id, others by their metadata as a string (cached on the message).
    private static String statisticsData(@NonNull NotifyGcmMessage message) {
        // Example: an INAPP message reports its message id, and its extraData is neither read nor
        // filled.
        if (message.type == NotifyGcmMessage.MessageType.INAPP) {
            return message.getMessageId();
        }
        // extraData is filled once and reused on later calls; if both extraData and metadata are
        // null, null is reported.
        if (message.extraData == null && message.metadata != null) {
            message.extraData = message.metadata.toString();
        }
        return message.extraData;
    }

    @Override
    public final Map<String, NotifyGcmMessage.Notification.Landing> getLandingMap()
            throws NotifyGcmMessage.IllegalContentException {
        final Map<String, NotifyGcmMessage.Notification.Landing> landingMap = data.getMessage().inapp.landing;
        NotifyGcmMessage.requireNotNullValue(landingMap, "InAppLandingMap");
        return landingMap;
    }
}
