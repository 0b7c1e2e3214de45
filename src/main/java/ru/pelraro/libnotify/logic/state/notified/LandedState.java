/*
 * Runs the landed step of a notification push. nextStateFor looks up the toast's landing alias in
 * the notification's landing map and opens NewImageAndTextActivity for that entry. It then reports
 * an opened event, or an ActivityError event if anything fails. Track ids are worked out the same
 * way throughout: the message id for INAPP, otherwise the metadata string, which is cached on the
 * message. While in LANDED, bus messages keep the push LANDED unless the base handler picks a
 * state. Hiding the activity returns the push to NOTIFIED, or dismisses and completes it,
 * depending on a feature property.
 */
package ru.pelraro.libnotify.logic.state.notified;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.EventStorage;

import java.util.Map;

import org.json.JSONObject;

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
    @NonNull
    private final Context context;

    @NonNull
    private final dagger.Lazy<EventStorage> tracker;

    public LandedState(@NonNull NotifyLogicData pushData, dagger.Lazy<MessageBus> messageBus,
                       dagger.Lazy<EventStorage> analytics, RequestFactory requestFactory,
                       NotifyRequestFactory notifyRequestFactory, @NonNull Context context,
                       dagger.Lazy<ApiStorage> featureToggles, dagger.Lazy<ApiClient> apiClient) {
        super(NotifyLogicStateEnum.LANDED, pushData, messageBus, analytics, requestFactory, notifyRequestFactory, context, featureToggles, apiClient);
        this.context = context;
        // tracker is the same analytics Lazy that is passed to the base class, and it is kept here
        // for the events this class sends.
        this.tracker = analytics;
    }

    @NonNull
    private NotifyLogicStateEnum openLanding(@NonNull NotifyGcmMessage.Notification.Landing landing, @NonNull String alias) {
        try {
            Intent intent = new Intent(context, NewImageAndTextActivity.class);
            intent.setFlags(335544320);
            NotifyGcmMessage message = data.getMessage();
            // INAPP messages pass their message id as notification_id, and all other types pass
            // their push id.
            intent.putExtra("notification_id", message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId());
            intent.putExtra("activity_id", alias);
            EventStorage eventStorage = this.tracker.get();
            if (landing.type == null) {
                // Thrown before the activity is started. The catch below turns it into
                // ActivityError and COMPLETED.
                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
            }
            context.startActivity(intent);
            NotifyGcmMessage.Notification.Landing.LandingType attribute = landing.type;
            NotifyGcmMessage trackedMessage = data.getMessage();
            String trackId;
            if (trackedMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                trackId = trackedMessage.getMessageId();
            } else {
                if (trackedMessage.extraData == null && trackedMessage.metadata != null) {
                    trackedMessage.extraData = trackedMessage.metadata.toString();
                }
                trackId = trackedMessage.extraData;
            }
            // The opened event carries the landing type as its attribute, and this event is sent
            // only after startActivity has returned.
            eventStorage.sendEvent("NotifyMessageLandingOpened", attribute, null, trackId, getSendMode());
        } catch (Throwable th) {
            Logger.log("NotifyPushStateLanded", "Failed to start activity", th);
            EventStorage eventStorage = this.tracker.get();
            NotifyGcmMessage message = data.getMessage();
            String trackId;
            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                trackId = message.getMessageId();
            } else {
                if (message.extraData == null) {
                    JSONObject metadata = message.metadata;
                    if (metadata != null) {
                        message.extraData = metadata.toString();
                    }
                }
                trackId = message.extraData;
            }
            // The error event takes its track id the same way as the success path. The catch
            // always ends the push, so an ActivityError never leaves the push in LANDED.
            eventStorage.sendEvent("NotifyMessageErrorType", "ActivityError", null, trackId, getSendMode());
            return NotifyLogicStateEnum.COMPLETED;
        }
        return NotifyLogicStateEnum.LANDED;
    }

    @NonNull
    @Override
    public final NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase state) throws NotifyGcmMessage.IllegalContentException {
        // With no previous state the push goes to NOTIFIED and nothing is opened.
        if (state == null) {
            return NotifyLogicStateEnum.NOTIFIED;
        }
        NotifyGcmMessage message = data.getMessage();
        // Only NOTIFICATION messages can land. The exceptions thrown here and below escape to the
        // caller, unlike failures inside openLanding, which that method catches.
        if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
        }
        NotifyGcmMessage.Notification notification = message.notification;
        if (notification == null) {
            Logger.error("NotifyGcmMessage", "Notification" + " must be set");
            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
        }
        NotifyGcmMessage.Notification.Toast toast = notification.toast;
        NotifyGcmMessage.requireNotNull(toast, "Toast");
        String alias = toast.landing;
        // The alias is the key used for the landing map lookup below, and requireNonEmpty checks
        // it first.
        NotifyGcmMessage.requireNonEmpty(alias, "Landing");
        // The message is fetched and checked again with the same checks getLandingMap uses, before
        // its landing map is read.
        NotifyGcmMessage landingMessage = data.getMessage();
        if (landingMessage.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + landingMessage.type);
        }
        NotifyGcmMessage.Notification landingNotification = landingMessage.notification;
        if (landingNotification == null) {
            Logger.error("NotifyGcmMessage", "Notification" + " must be set");
            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
        }
        Map<String, NotifyGcmMessage.Notification.Landing> landingMap = landingNotification.landing;
        NotifyGcmMessage.requireNotNull(landingMap, "LandingMap");
        // An alias that is not in the map passes null. The failure this causes inside openLanding
        // is caught there, before any activity starts, and ends in COMPLETED.
        return openLanding(landingMap.get(alias), alias);
    }

    @Nullable
    @Override
    public final NotifyLogicStateEnum handleMessage(@NonNull BusMessageType busMessageType, @NonNull Message message) throws NotifyGcmMessage.IllegalContentException {
        // A state chosen by the base handler wins. Otherwise the push stays LANDED, so this method
        // never returns null.
        NotifyLogicStateEnum next = super.handleMessage(busMessageType, message);
        if (next != null) {
            return next;
        }
        return NotifyLogicStateEnum.LANDED;
    }

    @Override
    public final NotifyLogicStateEnum onActivityHidden() {
        NotifyLogicStateEnum next;
        // When notify_keep_activity is present the push returns to NOTIFIED without any event.
        // Otherwise a dismissed event with ActivityHide is sent and the push completes.
        boolean hasKeepActivity = this.featureToggles.get().hasProperty("notify_keep_activity");
        if (hasKeepActivity) {
            next = NotifyLogicStateEnum.NOTIFIED;
        } else {
            EventStorage eventStorage = tracker.get();
            NotifyGcmMessage message = this.data.getMessage();
            String trackId;
            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                trackId = message.getMessageId();
            } else {
                if (message.extraData == null) {
                    JSONObject metadata = message.metadata;
                    if (metadata != null) {
                        message.extraData = metadata.toString();
                    }
                }
                trackId = message.extraData;
            }
            eventStorage.sendEvent("NotifyMessageDismissed", "ActivityHide", null, trackId, getSendMode());
            next = NotifyLogicStateEnum.COMPLETED;
        }
        return next;
    }

    @Override
    public final Map<String, NotifyGcmMessage.Notification.Landing> getLandingMap() throws NotifyGcmMessage.IllegalContentException {
        NotifyGcmMessage message = data.getMessage();
        if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
        }
        NotifyGcmMessage.Notification notification = message.notification;
        if (notification == null) {
            Logger.error("NotifyGcmMessage", "Notification" + " must be set");
            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
        }
        Map<String, NotifyGcmMessage.Notification.Landing> landingMap = notification.landing;
        NotifyGcmMessage.requireNotNull(landingMap, "LandingMap");
        return landingMap;
    }

}
