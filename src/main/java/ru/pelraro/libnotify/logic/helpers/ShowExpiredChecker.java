/*
 * Decides whether a push message's notification asks to be shown after it has expired, reading the
 * message held in the push logic data. The constructor stores the injected lazy dependencies and
 * the state. isShowExpired reads only pushData and writes to Logger.
 */
package ru.pelraro.libnotify.logic.helpers;

import app.events.ApiStorage;
import app.events.EventStorage;

import dagger.Lazy;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.logic.storage.push.NotifyPushLogicData;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.Logger;

public final class ShowExpiredChecker {

    public final Lazy<ApiStorage> apiStorage;
    public final Lazy<EventStorage> analytics;
    public final Lazy<NotificationBarManager> notificationManager;
    public final NotifyPushLogicData pushData;
    public final NotifyLogicStateBase state;

    public ShowExpiredChecker(
            NotifyLogicData baseLogicData,
            Lazy<ApiStorage> apiStorage,
            Lazy<EventStorage> analytics,
            Lazy<NotificationBarManager> notificationManager,
            NotifyLogicStateBase state) {
        this.apiStorage = apiStorage;
        this.analytics = analytics;
        this.notificationManager = notificationManager;
        // The cast requires the given logic data to be push logic data, so any other subtype fails
        // here with a ClassCastException during construction.
        this.pushData = (NotifyPushLogicData) baseLogicData;
        this.state = state;
    }

    /**
     * Returns true only when the message is a NOTIFICATION whose show_expired equals 1. A null
     * flag or any other value gives false, and so do a non-notification type or a missing
     * notification, both of which are logged first.
     */
    public final boolean isShowExpired() {
        try {
            NotifyGcmMessage message = pushData.getMessage();
            if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
            }
            NotifyGcmMessage.Notification notification = message.notification;
            if (notification == null) {
                Logger.error("NotifyGcmMessage", "Notification must be set");
                throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
            }
            // Null is checked first because comparing the Integer with 1 unboxes it; show_expired
            // 0 or null both yield false.
            return notification.show_expired != null && notification.show_expired == 1;
        } catch (NotifyGcmMessage.IllegalContentException e) {
            Logger.errorFormat("NotifyPushStateBase", e, "Notification %s not contains notification information", pushData.getMessageId());
            return false;
        }
    }
}
