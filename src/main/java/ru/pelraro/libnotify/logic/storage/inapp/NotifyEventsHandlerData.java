/*
 * Tracks trigger events for one in-app message. The constructor builds one event record per
 * trigger event, in the message's order, and copies the message's id. getFirstEventFiredTime scans
 * those records lazily and caches the result. WrongSessionException is declared here as a checked
 * signal and carries no state.
 */
package ru.pelraro.libnotify.logic.storage.inapp;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.helpers.NotifyInAppLogicEventData;
import ru.pelraro.notify.core.utils.Gsonable;

public class NotifyEventsHandlerData implements Gsonable {
    /**
     * Null means the value has not been computed yet. Once getFirstEventFiredTime runs, it holds a
     * cached number.
     */
    public Long firstEventFiredTime = null;
    public List<NotifyInAppLogicEventData> orderedEvents = new ArrayList<>();
    public String messageId;
    public String sessionId;

    private NotifyEventsHandlerData() {}

    /**
     * This constructor changes the caller's message: a null trigger_events list is replaced with
     * an empty one, so the loop and later readers never see null.
     */
    public NotifyEventsHandlerData(NotifyGcmMessage message) throws NotifyGcmMessage.IllegalContentException {
        if (message.inapp.trigger_events == null) {
            message.inapp.trigger_events = Collections.<NotifyGcmMessage.InApp.TriggerEvent>emptyList();
        }

        for (NotifyGcmMessage.InApp.TriggerEvent triggerEvent : message.inapp.trigger_events) {
            orderedEvents.add(new NotifyInAppLogicEventData(triggerEvent));
        }

        // Uses the same INAPP-or-push id rule as NotifyLogicData.getMessageId.
        this.messageId = message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId();
    }

    /**
     * Returns the firedTime of the first event in list order that has one, not the smallest. For
     * fired times [null, 1500, 900] it returns 1500. It returns 0 when none has fired. The result
     * is cached on the first call, so a 0 stays 0 even if an event fires later.
     */
    public final long getFirstEventFiredTime() {
        if (firstEventFiredTime == null) {
            firstEventFiredTime = 0L;

            for (NotifyInAppLogicEventData logicEventData : orderedEvents) {
                if (logicEventData.firedTime != null) {
                    firstEventFiredTime = logicEventData.firedTime;
                    break;
                }
            }
        }

        return firstEventFiredTime;
    }

    @NonNull
    @Override
    public String toString() {
        return Arrays.toString(orderedEvents.toArray());
    }

    public static final class WrongSessionException extends Exception {
    }
}
