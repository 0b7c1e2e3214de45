/*
 * Holds an in-app message until three conditions hold together: its trigger events have fired, as
 * judged by InAppEventsHandler with a ShowFrequencyLimiter, all its images are downloaded, and the
 * app session is in the foreground. Entry starts a batch image download and records its path; each
 * bus message then updates the download flag, the fired events, or resets on removal, and every
 * message ends with the same three-way check. When it passes, onFire stops event listening,
 * records the show time in the limiter's timestamp window and its time provider, resets the events
 * data and moves to LANDED.
 */
package ru.pelraro.libnotify.logic.state.inapp;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import java.util.Arrays;
import java.util.Collections;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.helpers.InAppEventsHandler;
import ru.pelraro.libnotify.logic.helpers.ShowFrequencyLimiter;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyEventsHandlerData;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyFireHandlerData;
import ru.pelraro.libnotify.logic.storage.inapp.NotifyInAppLogicData;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public final class WaitingState extends NotifyLogicStateBase {
    private ImageLoader storage;
    private dagger.Lazy<AppStateSource> settings;
    private ShowFrequencyLimiter fireHandler;
    private InAppEventsHandler eventsHandler;
    private NotifyInAppLogicData logicData;

    /**
     * Path returned by the batch download started on entry; download results reported for any
     * other path are ignored.
     */
    private @Nullable String contentPath = null;
    /**
     * True when no download was needed or the matching batch reported success; a later failed
     * result for the same path sets it back to false.
     */
    private boolean allDownloaded;

    public WaitingState(NotifyLogicData data,
                        dagger.Lazy<MessageBus> busProvider,
                        CoreWorkerHandler workerHandler,
                        dagger.Lazy<EventStorage> eventsManagerProvider,
                        dagger.Lazy<AppStateSource> settings,
                        ImageLoader storage,
                        dagger.Lazy<ApiStorage> togglesProvider,
                        dagger.Lazy<ApiClient> connectorProvider)
            throws NotifyGcmMessage.IllegalContentException {
        super(NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT, data, busProvider, togglesProvider, connectorProvider);
        this.settings = settings;
        this.storage = storage;
        // The cast requires the logic data to be NotifyInAppLogicData; any other type fails here
        // with ClassCastException.
        logicData = (NotifyInAppLogicData) data;
        // The limiter and the events handler share logicData and the message; the events handler
        // also receives this state and the limiter, so both see the same fire data.
        fireHandler = new ShowFrequencyLimiter(logicData, data.getMessage(), togglesProvider);
        eventsHandler = new InAppEventsHandler(logicData, this, data.getMessage(),
                busProvider, workerHandler, eventsManagerProvider, settings, fireHandler);
    }

    @Override
    public final @NonNull NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase prevState)
            throws NotifyGcmMessage.IllegalContentException {
        Logger.debug("NotifyInAppStateWaiting", "Init for message %s. All Event triggered: %s",
                data.getMessageId(), eventsHandler.shouldFire());
        // Events are evaluated before the download starts; the debug line above reports shouldFire
        // as it stood before this call.
        eventsHandler.tryFire();
        // A null path means nothing needs downloading, so the content condition is met at once;
        // otherwise completion comes later as a NOTIFY_DOWNLOAD_BATCH bus message carrying this
        // path.
        final String path = storage.startBatchDownload(collectImageUrls());
        if (path == null) {
            allDownloaded = true;
            Logger.debug("NotifyInAppStateWaiting", "All file already download for %s", data.getMessageId());
        } else {
            contentPath = path;
        }
        // Entry never fires directly even when every condition already holds; the check happens on
        // the next bus message.
        return NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT;
    }

    @Override
    public final @Nullable NotifyLogicStateEnum handleMessage(final @NonNull BusMessageType type, final @NonNull Message message) {
        switch (type) {
            case NOTIFY_DOWNLOAD_BATCH:
                // Argument 0 is the batch path and argument 1 its success flag.
                final String incomingPath = MessageBusUtils.getArg(message, String.class, 0);
                final Boolean result = MessageBusUtils.getArg(message, Boolean.class, 1);
                if (TextUtils.equals(incomingPath, contentPath)) {
                    allDownloaded = result;
                    Logger.debug("NotifyInAppStateWaiting", "Download content for %s is %s",
                            data.getMessageId(), result);
                }
                break;
            case NOTIFY_INAPP_LOGIC_EVENTS_HANDLER_FIRE:
                final String incomingID = MessageBusUtils.getArg(message, String.class);
                final NotifyGcmMessage gcmMessage = data.getMessage();
                // Fire ids use the message id for INAPP messages and the push id otherwise, the
                // same choice resetEventsData uses when logging.
                final String messageId = (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP)
                        ? gcmMessage.getMessageId() : gcmMessage.getPushId();
                if (messageId.equals(incomingID)) {
                    NotifyGcmMessage.InApp additional = data.getMessage().inapp;
                    // An absent event list is replaced by an empty one so the debug line below can
                    // print it.
                    if (additional.trigger_events == null) {
                        additional.trigger_events = Collections.emptyList();
                    }
                    Logger.debug("NotifyInAppStateWaiting", "All event for message %s handled! Events: %s",
                            incomingID, Arrays.toString(additional.trigger_events.toArray()));
                    updateData();
                }
                break;
            case NOTIFY_INAPP_REMOVE:
                final String removeID = MessageBusUtils.getArg(message, String.class);
                // Removal clears both stored handler data objects, then resetEventsData rebuilds
                // the events data from the message; the fire data stays null.
                if (TextUtils.equals(data.getMessageId(), removeID)) {
                    logicData.notifyEventsHandlerData = null;
                    logicData.notifyFireHandlerData = null;
                    resetEventsData();
                }
                break;
            default:
                break;
        }
        Logger.debug("NotifyInAppStateWaiting",
                "Check complete inapp %s. AllEventTriggered: %s. AllDownload: %s",
                data.getMessageId(), eventsHandler.shouldFire(), allDownloaded);
        // This check runs after every message type, including ones the switch ignores, so any bus
        // traffic can trigger the show once the other two conditions hold.
        final boolean openAppForeground = settings.get().getSession().foreground;
        return (openAppForeground && eventsHandler.shouldFire() && allDownloaded)
                ? onFire() : NotifyLogicStateEnum.WAITING_FOR_CONTENT_AND_EVENT;
    }

    private @NonNull NotifyLogicStateEnum onFire() {
        Logger.debug("NotifyInAppStateWaiting", "Landed!");
        // Listening stops before the show is recorded; resetEventsData below calls this again,
        // which then does nothing because listenedEvents is already null.
        stopListeningEvents();
        Logger.debug("NotifyInAppFireHandler", "Handle on fire");
        final NotifyFireHandlerData fireData = fireHandler.fireHandlerData;
        final long currentTimeMillis = System.currentTimeMillis();
        // Keep at most `limit` fire timestamps (0 means unlimited)
        if (fireData.limit != 0 && fireData.timestamps.size() == fireData.limit) {
            // Example: with limit 3 and timestamps [t1, t2, t3], t1 is dropped and the current
            // time appended, giving [t2, t3, now].
            fireData.timestamps.removeFirst();
        }
        fireData.timestamps.addLast(currentTimeMillis);
        // The show time is also saved through the limiter's time provider, apart from the
        // per-message timestamps.
        fireHandler.timeProvider.get().saveInAppShowTime();
        resetEventsData();
        return NotifyLogicStateEnum.LANDED;
    }

    private void stopListeningEvents() {
        // A null listenedEvents means nothing is registered, so repeated calls do nothing.
        if (eventsHandler.listenedEvents != null) {
            eventsHandler.eventsManagerProvider.get().unregisterListener(eventsHandler.listenedEvents, eventsHandler);
            Logger.debug("NotifyInAppEventsHandler", "Stop listening events %s",
                    Arrays.toString(eventsHandler.listenedEvents.toArray()));
            eventsHandler.listenedEvents = null;
        }
    }

    private void resetEventsData() {
        final NotifyGcmMessage handlerMessage = eventsHandler.message;
        Logger.info("NotifyInAppEventsHandler", "Reset event for %s inapp",
                handlerMessage.type == NotifyGcmMessage.MessageType.INAPP
                        ? handlerMessage.getMessageId() : handlerMessage.getPushId());
        try {
            stopListeningEvents();
            // The stored events data is dropped, and since it is then null it is always replaced
            // by a fresh NotifyEventsHandlerData built from the message alone.
            eventsHandler.logicData.notifyEventsHandlerData = null;
            final NotifyInAppLogicData handlerLogicData = eventsHandler.logicData;
            if (handlerLogicData.notifyEventsHandlerData == null) {
                handlerLogicData.notifyEventsHandlerData = new NotifyEventsHandlerData(handlerLogicData.getMessage());
            }
            eventsHandler.eventsData = handlerLogicData.notifyEventsHandlerData;
            // tryFire re-evaluates with the fresh data; an IllegalContentException from building
            // or firing is reported and swallowed, so the caller still gets its usual state.
            eventsHandler.tryFire();
        } catch (NotifyGcmMessage.IllegalContentException e) {
            ErrorLogger.report("NotifyInAppEventsHandler", e, "Wrong message %s", e);
        }
    }
}
