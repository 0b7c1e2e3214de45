/*
 * Tracks whether the app has any started activities and turns that into a chain of sessions, each
 * an AppSession that is either foreground or background. Activity start and stop notices, a reset
 * and two delayed self-checks all arrive as message-bus messages in handleMessage, which refresh()
 * registers; nothing is tracked until refresh() has run. A stop that empties the activity set only
 * schedules a state check 10 seconds later, and a start inside that window cancels it, so brief
 * gaps keep the session. Every session switch reschedules a duration check, and entering
 * foreground posts APP_OPENED and stores an AppOpen event.
 */
package app.events;

import android.app.Activity;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/* package */ final class AppStateTracker implements AppStateSource, ru.pelraro.notify.core.utils.components.MessageBusListener {

    /**
     * Activities started and not yet stopped. Being a HashSet, a second start of the same activity
     * adds nothing and one stop removes it; only whether it is empty is consulted.
     */
    private final Set<Activity> activeActivities;

    @NonNull
    private final ru.pelraro.notify.core.api.CoreWorkerHandler handlerSource;
    @NonNull
    private final ru.pelraro.notify.core.utils.components.MessageBus messageBus;
    /**
     * Held lazily so CoreUtils and EventStorage are only obtained when a foreground session first
     * needs an id or an AppOpen event.
     */
    @NonNull
    private final dagger.Lazy<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider;
    @NonNull
    private final dagger.Lazy<EventStorage> storageProvider;

    /**
     * Replaced rather than changed, apart from its lazily filled sessionId; it starts as a
     * background session. Duration checks compare against it by identity to spot stale messages.
     */
    private AppSession currentSession;

    /* package */ AppStateTracker(@NonNull ru.pelraro.notify.core.api.CoreWorkerHandler handlerSource,
                                  @NonNull ru.pelraro.notify.core.utils.components.MessageBus messageBus,
                                  @NonNull dagger.Lazy<ru.pelraro.notify.core.utils.CoreUtils> sessionIdProvider,
                                  @NonNull dagger.Lazy<EventStorage> storageProvider) {
        this.activeActivities = new HashSet<>();
        this.handlerSource = handlerSource;
        this.messageBus = messageBus;
        this.sessionIdProvider = sessionIdProvider;
        this.storageProvider = storageProvider;

        this.currentSession = new AppSession(this.sessionIdProvider, false);
    }

    @Override
    public final AppSession getSession() {
        return this.currentSession;
    }

    @Override
    public final void refresh() {
        // Subscribes to exactly the five types handled below; any other type reaching
        // handleMessage returns false.
        messageBus.subscribe(Arrays.asList(
                BusMessageType.APP_STATE_TRACKER_ACTIVITY_STARTED,
                BusMessageType.APP_STATE_TRACKER_ACTIVITY_STOPPED,
                BusMessageType.APP_STATE_TRACKER_CHECK_STATE,
                BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION,
                BusMessageType.API_RESET
        ), this);
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        final BusMessageType messageType = MessageBusUtils.getMessageType(message, "AppStateTracker");
        switch (messageType) {
            case APP_STATE_TRACKER_CHECK_STATE:
                // Runs 10 seconds after the last activity stopped. It moves to background only if
                // the session is foreground and no activity has started since; otherwise it only
                // logs.
                if (!currentSession.foreground || !activeActivities.isEmpty()) {
                    ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Still in background: %s", currentSession);
                } else {
                    AppSession previousSession = currentSession;
                    // create new session and set as current, then generate proper events
                    currentSession = new AppSession(sessionIdProvider, false);
                    AppSession wasSession = previousSession;
                    if (currentSession.foreground && !wasSession.foreground) {
                        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_APP_OPENED, currentSession));

                        EventStorage storage = storageProvider.get();
                        if (currentSession.sessionId == null) {
                            currentSession.sessionId = currentSession.sessionIdProvider.get().createSessionId();
                        }
                        storage.sendEvent("AppOpen", null, null, currentSession.sessionId, 1);
                    }
                    handlerSource.getCallbacks().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                    // Any queued duration check for the old session is removed first, so only one
                    // is pending; the new background session is checked after 60 minutes
                    // (3,600,000 ms).
                    handlerSource.getCallbacks().sendMessageDelayed(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, currentSession), currentSession.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                    // The previous session's length decides whether the change is announced: one
                    // that began 25 s ago gives 25,000 ms and posts STATE_CHANGED with the
                    // previous session, while one of 4,000 ms is only logged.
                    long sessionDuration = System.nanoTime() - previousSession.startTimeNanos;
                    if (sessionDuration < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    if (sessionDuration / 1000000L < 10000) {
                        ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Skip short session change (previous: %s, current: %s)", previousSession, currentSession);
                    } else {
                        ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Went background (previous: %s, current: %s)", previousSession, currentSession);
                        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_STATE_CHANGED, previousSession));
                    }
                }
                return true;
            case APP_STATE_TRACKER_ACTIVITY_STARTED:
                Activity startedActivity = MessageBusUtils.getArg(message, Activity.class);
                activeActivities.add(startedActivity);
                // Cancelling the pending state check means a stop followed by a start within 10
                // seconds does not end the foreground session.
                handlerSource.getCallbacks().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_STATE.ordinal());
                // Already foreground, so only the activity set changes.
                if (currentSession.foreground) {
                    ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Still in foreground: %s", currentSession);
                } else {
                    AppSession previousSession = currentSession;
                    // create new session and set as current, then generate proper events
                    currentSession = new AppSession(sessionIdProvider, true);
                    AppSession wasSession = previousSession;
                    // Coming from background into a foreground session, so APP_OPENED is posted
                    // with the new session.
                    if (currentSession.foreground && !wasSession.foreground) {
                        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_APP_OPENED, currentSession));

                        EventStorage storage = storageProvider.get();
                        // The id is created on first need through CoreUtils and kept on the
                        // session, so each session gets at most one.
                        if (currentSession.sessionId == null) {
                            currentSession.sessionId = currentSession.sessionIdProvider.get().createSessionId();
                        }
                        // Stores AppOpen with no value or custom properties, the session id passed
                        // as the screen argument, and send priority 1.
                        storage.sendEvent("AppOpen", null, null, currentSession.sessionId, 1);
                    }
                    handlerSource.getCallbacks().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                    // A foreground session gets its duration check after 30 minutes (1,800,000
                    // ms).
                    handlerSource.getCallbacks().sendMessageDelayed(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, currentSession), currentSession.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                    long sessionDuration = System.nanoTime() - previousSession.startTimeNanos;
                    if (sessionDuration < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    if (sessionDuration / 1000000L < 10000) {
                        ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Skip short session change (previous: %s, current: %s)", previousSession, currentSession);
                    } else {
                        ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Went foreground (previous: %s, current: %s)", previousSession, currentSession);
                        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_STATE_CHANGED, previousSession));
                    }
                }
                return true;
            case APP_STATE_TRACKER_ACTIVITY_STOPPED:
                Activity stoppedActivity = MessageBusUtils.getArg(message, Activity.class);
                // Removing an activity that was never added changes nothing. Only an empty set
                // queues a state check, and it replaces any earlier one, so the 10 s count
                // restarts from the latest stop.
                activeActivities.remove(stoppedActivity);
                if (activeActivities.isEmpty()) {
                    handlerSource.getCallbacks().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_STATE.ordinal());
                    handlerSource.getCallbacks().sendMessageDelayed(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_CHECK_STATE, (Object) null), 10000L);
                }
                return true;
            case API_RESET:
                // create new session and set as current, then generate proper events
                AppSession wasSession = currentSession;
                // A reset keeps the foreground flag but starts a fresh session with a new start
                // time and no id; no STATE_CHANGED is posted for the old one.
                currentSession = new AppSession(sessionIdProvider, currentSession.foreground);
                if (currentSession.foreground && !wasSession.foreground) {
                    messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_APP_OPENED, currentSession));

                    EventStorage storage = storageProvider.get();
                    if (currentSession.sessionId == null) {
                        currentSession.sessionId = currentSession.sessionIdProvider.get().createSessionId();
                    }
                    storage.sendEvent("AppOpen", null, null, currentSession.sessionId, 1);
                }
                handlerSource.getCallbacks().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                handlerSource.getCallbacks().sendMessageDelayed(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, currentSession), currentSession.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                return true;
            case APP_STATE_TRACKER_CHECK_SESSION_DURATION:
                // The message carries the session it was scheduled for; if the current session has
                // since been replaced, the check is stale and ignored.
                AppSession checkedSession = MessageBusUtils.getArg(message, AppSession.class);
                if (currentSession == checkedSession) {
                    long sessionDuration = System.nanoTime() - currentSession.startTimeNanos;
                    if (sessionDuration < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    // Limits are 1,800,000 ms in foreground and 3,600,000 ms in background; e.g. a
                    // foreground session 1,900,000 ms old is closed and replaced by another
                    // foreground session. When the elapsed time is not above the limit, nothing
                    // changes and this path queues no further check.
                    if (sessionDuration / 1000000L > (currentSession.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000)) {
                        // create new session and set as current, then generate proper events
                        AppSession previousSession = currentSession;
                        currentSession = new AppSession(sessionIdProvider, currentSession.foreground);
                        wasSession = previousSession;
                        if (currentSession.foreground && !wasSession.foreground) {
                            messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_APP_OPENED, currentSession));

                            EventStorage storage = storageProvider.get();
                            if (currentSession.sessionId == null) {
                                currentSession.sessionId = currentSession.sessionIdProvider.get().createSessionId();
                            }
                            storage.sendEvent("AppOpen", null, null, currentSession.sessionId, 1);
                        }
                        handlerSource.getCallbacks().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                        handlerSource.getCallbacks().sendMessageDelayed(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, currentSession), currentSession.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                        ru.pelraro.notify.core.utils.Logger.debug("AppStateTracker", "Complete expired session (previous: %s, current: %s)", previousSession, currentSession);
                        // STATE_CHANGED carries the expired session, as in the other switching
                        // paths.
                        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_STATE_CHANGED, previousSession));
                    }
                }
                return true;
            default:
                // Types this listener does not handle return false.
                return false;
        }
    }
}
