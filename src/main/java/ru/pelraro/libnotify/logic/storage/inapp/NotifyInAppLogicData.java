/*
 * In-app variant of the stored logic data. It adds event-handling and fire-handling records, which
 * stay null until a caller assigns them.
 */
package ru.pelraro.libnotify.logic.storage.inapp;

import androidx.annotation.NonNull;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;

public class NotifyInAppLogicData extends NotifyLogicData {
    public NotifyEventsHandlerData notifyEventsHandlerData;
    public NotifyFireHandlerData notifyFireHandlerData;

    private NotifyInAppLogicData() {}

    public NotifyInAppLogicData(@NonNull NotifyGcmMessage message) {
        super(message);
    }

    @Override
    public String getMessageId() {
        // Same INAPP-or-push id selection as the base class.
        return message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId();
    }
}
