/*
 * Watches app events for one inapp message and posts a fire message on the bus once its trigger
 * rules and show limits allow it. tryFire subscribes to the trigger event names while any ordered
 * event data remains; when none remains, it checks shouldFire directly. onEvent marks the matching
 * event as fired, re-sorts the list, saves state through stateHolder and calls fireIfReady.
 * Per-message progress lives in eventsData, the same object stored on logicData, so
 * stateHolder.updateData persists it. shouldFire also schedules a RecheckTask on the worker
 * handler when the earliest allowed moment is still ahead, so the check repeats later without a
 * new event.
 */
package ru.pelraro.libnotify.logic.helpers;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.AppSession;
import app.events.AppStateSource;
import app.events.EventListener;
import app.events.EventStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyEventsHandlerData;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyInAppLogicData;
import ru.pelraro.libnotify.logic.helpers.NotifyInAppLogicEventData;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Tracks the trigger events of an inapp message and reports when the inapp may be shown.
 */
public final class InAppEventsHandler implements EventListener {

    /**
     * Supplies the earliest epoch-ms show time allowed by show-count and timeout limits;
     * shouldFire waits until then.
     */
    private final ShowFrequencyLimiter showLimiter;

    private final dagger.Lazy<MessageBus> busProvider;
    private final CoreWorkerHandler handlerProvider;
    public final dagger.Lazy<EventStorage> eventsManagerProvider;
    private final dagger.Lazy<AppStateSource> sessionProvider;

    public final NotifyLogicStateBase stateHolder;
    public final NotifyInAppLogicData logicData;
    /**
     * Not final because a session change swaps in fresh data; after construction or reset it is
     * the same instance as logicData.notifyEventsHandlerData.
     */
    public NotifyEventsHandlerData eventsData;

    /**
     * Milliseconds after getFirstEventFiredTime() past which shouldFire refuses to fire.
     */
    private final long maxTrackTime;
    /**
     * ALL needs every trigger event fired and ANY needs at least one; it is never null after
     * construction.
     */
    private final NotifyGcmMessage.InApp.TriggerMode triggerMode;

    // The RecheckTask queued last; a newer one replaces it.
    private RecheckTask recheckTask;

    public final NotifyGcmMessage message;

    /**
     * Names passed to registerListener, or null while not subscribed, so each subscription is
     * unregistered at most once.
     */
    @Nullable
    public List<String> listenedEvents = null;

    public InAppEventsHandler(@NonNull NotifyInAppLogicData logicData,
                              @NonNull NotifyLogicStateBase stateHolder,
                              @NonNull NotifyGcmMessage message,
                              @NonNull dagger.Lazy<MessageBus> busProvider,
                              @NonNull CoreWorkerHandler handlerProvider,
                              @NonNull dagger.Lazy<EventStorage> eventsManagerProvider,
                              @NonNull dagger.Lazy<AppStateSource> sessionProvider,
                              @NonNull ShowFrequencyLimiter showLimiter) throws NotifyGcmMessage.IllegalContentException {
        this.logicData = logicData;
        this.message = message;
        this.busProvider = busProvider;
        this.stateHolder = stateHolder;
        this.handlerProvider = handlerProvider;
        this.eventsManagerProvider = eventsManagerProvider;
        this.sessionProvider = sessionProvider;
        this.showLimiter = showLimiter;

        // Reuses saved progress when logicData was restored, and creates fresh handler data only
        // on first use.
        if (this.logicData.notifyEventsHandlerData == null) {
            this.logicData.notifyEventsHandlerData = new NotifyEventsHandlerData(this.logicData.getMessage());
        }
        this.eventsData = this.logicData.notifyEventsHandlerData;

        // A missing trigger mode is written back into the message as ALL, so later readers of
        // message see the same default.
        if (this.message.inapp.trigger_mode == null) {
            this.message.inapp.trigger_mode = NotifyGcmMessage.InApp.TriggerMode.ALL;
        }

        this.triggerMode = this.message.inapp.trigger_mode;

        // A zero or negative max_track_time means one hour, i.e. 3,600,000 ms.
        long trackTime = this.message.inapp.max_track_time;
        if (trackTime <= 0) {
            trackTime = TimeUnit.HOURS.toMillis(1);
        }
        this.maxTrackTime = trackTime;
    }

    /**
     * Drops any current subscription before deciding again, so repeated calls do not register this
     * listener twice.
     */
    public final void tryFire() throws NotifyGcmMessage.IllegalContentException {

        if (listenedEvents != null) {
            eventsManagerProvider.get().unregisterListener(listenedEvents, this);
            Logger.v("NotifyInAppEventsHandler",
                    "Stop listening events %s",
                    Arrays.toString(listenedEvents.toArray()));
            listenedEvents = null;
        }

        // While any ordered event data exists, this only subscribes to every trigger event name
        // and returns, leaving firing to onEvent. The immediate shouldFire check runs only when
        // there are no ordered events.
        if (!eventsData.orderedEvents.isEmpty()) {
            listenedEvents = new ArrayList<>();
            NotifyGcmMessage.InApp inapp = message.inapp;
            // A null trigger list becomes an empty list in the message, so an empty name list is
            // registered.
            if (inapp.trigger_events == null) {
                inapp.trigger_events = Collections.emptyList();
            }
            for (NotifyGcmMessage.InApp.TriggerEvent logicEvent : inapp.trigger_events) {
                String eventName = logicEvent.name;
                // A trigger event without a name makes this throw IllegalContentException before
                // registerListener is reached.
                NotifyGcmMessage.requireNotNull(eventName, "TriggerEventName");
                listenedEvents.add(eventName);
            }

            eventsManagerProvider.get().registerListener(listenedEvents, this);
            Logger.v("NotifyInAppEventsHandler",
                    "Start listening events %s",
                    Arrays.toString(listenedEvents.toArray()));
            return;
        }

        // The bus message and logs key on the message id for INAPP messages and on the push id
        // otherwise.
        if (shouldFire()) {
            Logger.v("NotifyInAppEventsHandler",
                    "Report complete inapp events %s. Trigger mode: %s",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId(),
                    triggerMode);
            busProvider.get().post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_LOGIC_EVENTS_HANDLER_FIRE,
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));
        }
    }

    /**
     * Returns true when the inapp may be shown now. If the latest fired-event timeout or the
     * limiter's next show time is still ahead, it replaces any pending RecheckTask with one
     * delayed by the remaining time and returns false.
     */
    public final boolean shouldFire() {
        // fired events are kept at the end of the ordered list
        List<NotifyInAppLogicEventData> firedEvents = new ArrayList<>();
        // Walks back from the end and stops at the first unfired event, so only the trailing run
        // of fired events is collected.
        for (int i = eventsData.orderedEvents.size() - 1; i >= 0; i--) {
            NotifyInAppLogicEventData event = eventsData.orderedEvents.get(i);
            if (event.firedTime == null) {
                break;
            }
            firedEvents.add(event);
        }

        long eventsTimeout = 0L;
        // Takes the latest firedTime plus timeout among them, or 0 with no fired events. Example:
        // events fired at 1000 with timeout 500 and at 1200 with timeout 100 give 1500.
        for (NotifyInAppLogicEventData event : firedEvents) {
            long eventTimeout = event.firedTime + event.timeout.intValue();
            if (eventTimeout > eventsTimeout) {
                eventsTimeout = eventTimeout;
            }
        }

        // Continuing the example, a limiter time of 1200 and a current time of 1300 give 1500 -
        // 1300 = 200 ms, so a recheck is posted 200 ms later and false is returned.
        long showTimeout = Math.max(eventsTimeout, showLimiter.getNextShowTime()) - System.currentTimeMillis();
        if (showTimeout > 0) {
            Logger.v("NotifyInAppEventsHandler",
                    "Delay recheck inapp %s with timeout %s",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId(),
                    showTimeout);

            // Only one recheck stays queued, because the earlier one is removed before the new one
            // is posted.
            if (recheckTask != null) {
                handlerProvider.getCallbacks().removeCallbacks(recheckTask);
            }
            recheckTask = new RecheckTask(this);
            handlerProvider.getCallbacks().postDelayed(recheckTask, showTimeout);
            return false;
        }

        boolean fire;

        // With no events to wait for, the inapp fires at once and skips the track-time check.
        if (this.eventsData.orderedEvents.isEmpty()) {
            fire = true;
            Logger.d("NotifyInAppEventsHandler",
                    "Fire inapp %s because trigger events is empty",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId());

        } else if (System.currentTimeMillis() - this.eventsData.getFirstEventFiredTime() > maxTrackTime) {
            // Once more than maxTrackTime has passed since getFirstEventFiredTime(), the inapp is
            // refused in every mode, even if events have fired.
            fire = false;
            Logger.d("NotifyInAppEventsHandler",
                    "Failed to show inapp %s because maxTrackTime exceeded",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId());

        } else if (triggerMode == NotifyGcmMessage.InApp.TriggerMode.ANY
                && this.eventsData.orderedEvents.size() != 0
                && this.eventsData.orderedEvents.get(this.eventsData.orderedEvents.size() - 1).firedTime != null) {
            // In ANY mode a fired last element is enough, since fired events are kept at the end.
            fire = true;
            Logger.d("NotifyInAppEventsHandler",
                    "Fire inapp %s in mode %s because at least one event fired",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId(),
                    triggerMode);

        } else {
            // In ALL mode a fired first element means every event has fired, because unfired ones
            // would come before it; any other mode yields false here.
            fire = triggerMode == NotifyGcmMessage.InApp.TriggerMode.ALL
                    && (this.eventsData.orderedEvents.size() == 0
                    || this.eventsData.orderedEvents.get(0).firedTime != null);
            if (fire) {
                Logger.d("NotifyInAppEventsHandler",
                        "Fire inapp %s in mode %s because all event fired",
                        message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId(),
                        triggerMode);
            }
        }

        return fire;
    }

    /**
     * Called for each subscribed event. Events that arrive while the session is not in the
     * foreground are ignored, with nothing saved or checked.
     */
    @Override
    public void onEvent(@NonNull String type,
                        @Nullable String value,
                        @Nullable Long time) {
        boolean sessionChanged = false;

        try {
            String sessionId = null;
            if (sessionProvider.get().getSession().foreground) {
                // When track_single_session is null or 1, the current session id is created on
                // demand and pinned by the first tracked event; any other value skips the session
                // check.
                if (message.inapp.track_single_session == null || message.inapp.track_single_session == 1) {
                    final AppSession session = sessionProvider.get().getSession();
                    if (session.sessionId == null) {
                        session.sessionId = session.sessionIdProvider.get().createSessionId();
                    }
                    sessionId = session.sessionId;
                }

                if (sessionId != null) {
                    if (eventsData.sessionId == null) {
                        eventsData.sessionId = sessionId;
                    } else if (!TextUtils.equals(eventsData.sessionId, sessionId)) {
                        // An event from a different session aborts this pass; the catch below
                        // drops all progress and replays the event.
                        throw new NotifyEventsHandlerData.WrongSessionException();
                    }
                }

                int index = -1;
                for (int i = 0; i < eventsData.orderedEvents.size(); i++) {
                    NotifyInAppLogicEventData event = eventsData.orderedEvents.get(i);
                    // The first event whose name equals type matches. A non-empty value must also
                    // equal the event's value, while a null or empty value matches any value for
                    // that name.
                    if (event.name == null || !event.name.equals(type)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(value) && (event.value == null || !event.value.equals(value))) {
                        continue;
                    }
                    index = i;
                    break;
                }

                if (index < 0) {
                    Logger.d("NotifyEventsHandlerData", "Not find event %s for %s", type, eventsData.messageId);
                } else {
                    // The matched event is replaced by a copy built with the fired time, taken
                    // from time or from the clock when time is null. The list is then re-sorted so
                    // fired events sit after unfired ones, as shouldFire expects.
                    NotifyInAppLogicEventData event = eventsData.orderedEvents.remove(index);
                    Long firedTime = time == null ? Long.valueOf(System.currentTimeMillis()) : time;
                    eventsData.orderedEvents.add(new NotifyInAppLogicEventData(event, firedTime));
                    Logger.d("NotifyEventsHandlerData",
                            "Find event %s for %s. All Event Fired: %s, Contains fired event: %s",
                            type,
                            eventsData.messageId,
                            Boolean.valueOf(eventsData.orderedEvents.size() == 0
                                    || eventsData.orderedEvents.get(0).firedTime != null),
                            Boolean.valueOf(eventsData.orderedEvents.size() != 0
                                    && eventsData.orderedEvents.get(eventsData.orderedEvents.size() - 1).firedTime != null));
                    Collections.sort(eventsData.orderedEvents);
                    eventsData.firstEventFiredTime = null;
                }

                // State is saved even when no event matched, and readiness is checked only after
                // that.
                stateHolder.updateData();
                fireIfReady();
            }

        } catch (NotifyEventsHandlerData.WrongSessionException sessionException) {
            sessionChanged = true;
            Logger.v("NotifyInAppEventsHandler",
                    "Drop inapp %s event stats, because session changed",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId());
        }

        if (sessionChanged) {
            Logger.d("NotifyInAppEventsHandler",
                    "Reset event for %s inapp",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId());
            // Reset path: unsubscribe, replace the stored event data with a new
            // NotifyEventsHandlerData, save it, then let tryFire subscribe again before the event
            // is replayed against the new data.
            try {
                // try to unregister
                if (listenedEvents != null) {
                    eventsManagerProvider.get().unregisterListener(listenedEvents, this);
                    Logger.v("NotifyInAppEventsHandler",
                            "Stop listening events %s",
                            Arrays.toString(listenedEvents.toArray()));
                    listenedEvents = null;
                }
                // create state and try start listen events
                logicData.notifyEventsHandlerData = null;
                if (logicData.notifyEventsHandlerData == null) {
                    logicData.notifyEventsHandlerData = new NotifyEventsHandlerData(logicData.getMessage());
                }
                eventsData = logicData.notifyEventsHandlerData;
                stateHolder.updateData();
                tryFire();
            } catch (NotifyGcmMessage.IllegalContentException messageException) {
                // A malformed message is only logged, and the event is still replayed.
                ErrorLogger.e("NotifyInAppEventsHandler",
                        messageException,
                        "Wrong message %s",
                        messageException);
            }
            // handle the event again with the reset data
            onEvent(type, value, time);
        }
    }


    /**
     * Shared by onEvent and RecheckTask. It posts the fire message when shouldFire allows, and the
     * check itself may schedule another recheck.
     */
    void fireIfReady() {
        if (shouldFire()) {
            Logger.v("NotifyInAppEventsHandler",
                    "Report complete inapp events %s. Trigger mode: %s",
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId(),
                    triggerMode);
            busProvider.get().post(MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_LOGIC_EVENTS_HANDLER_FIRE,
                    message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId()));
        }
    }
}
