/*
 * Filters incoming push payloads, reports their delivery state, and hands accepted ones on by
 * type. refresh subscribes the handler to GCM_MESSAGE_RECEIVED on the message bus, and
 * handleMessage then runs for each such bus message. handleMessage parses the JSON and applies
 * checks in a fixed order: empty id, foreign instance, duplicate, expired ttl. A message that
 * fails a check is logged as a statistics event and, if shouldReportStatus allows, reported to the
 * server, and then processing stops. A message that passes is recorded as Delivered and
 * dispatched: ping and fetch requests become bus messages, notifications and in-app messages are
 * forwarded on the bus, and direct pushes go out as a local broadcast. The set of seen ids is the
 * only mutable state that lasts between calls.
 */
package ru.pelraro.libnotify.gcm;

import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.events.ApiStorage;
import app.events.AppConfig;
import app.events.EventStorage;

import dagger.Lazy;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.requests.RequestSender;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.json.JsonParseException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Each parse or format failure is caught inside handleMessage and turned into a statistics event,
 * so any matching bus message ends with true.
 */
public final class NotifyGcmHandler implements NotifyGcmListener, MessageBusListener {
    private final AppConfig appInfo;
    /**
     * Holds the dedup key of every message that got past the empty-id and instance checks. The key
     * is getMessageId() for INAPP and getPushId() for all other types. Nothing in this class
     * removes entries, so the set lasts as long as the handler.
     */
    @NonNull
    private final HashSet<String> receivedIds;
    /**
     * Used for getId() in the instance check and for sendLocalBroadcast of direct pushes.
     */
    private final Lazy<IntentBroadcaster> instanceProvider;
    /**
     * Used for the ttl check with isInRange and for toServerTime on every status request.
     */
    private final Lazy<ApiStorage> timeProvider;
    /**
     * Passed to RequestSender.send as the target for each push status request.
     */
    private final Lazy<RequestFactory> requestStorageProvider;
    /**
     * Builds each push status request from metadata, a status string and a server time.
     */
    private final Lazy<NotifyRequestFactory> requestFactoryProvider;
    /**
     * Receives every sendEvent and the saveProperties call for delivered messages.
     */
    private final EventStorage statistics;
    /**
     * Used for the subscription in refresh and for posting the follow-up messages PING,
     * FETCH_CONTENT, NOTIFICATION and INAPP.
     */
    private final MessageBus messageBus;


    /**
     * Package-private; it only stores its arguments. The Lazy dependencies are not resolved here,
     * only when a message needs them.
     */
    NotifyGcmHandler(@NonNull MessageBus messageBus, @NonNull AppConfig appInfo,
                     @NonNull EventStorage statistics,
                     @NonNull Lazy<IntentBroadcaster> instanceProvider,
                     @NonNull Lazy<ApiStorage> timeProvider,
                     @NonNull Lazy<RequestFactory> requestStorageProvider,
                     @NonNull Lazy<NotifyRequestFactory> requestFactoryProvider) {
        // Starts empty, so the first copy of any id is always accepted.
        receivedIds = new HashSet<>();
        this.messageBus = messageBus;
        this.appInfo = appInfo;
        this.statistics = statistics;
        this.instanceProvider = instanceProvider;
        this.timeProvider = timeProvider;
        this.requestStorageProvider = requestStorageProvider;
        this.requestFactoryProvider = requestFactoryProvider;
    }

    // Direct pushes always report their status, others only when the server asks for it.
    private static boolean shouldReportStatus(@NonNull NotifyGcmMessage message) {
        // A null type is logged and treated as non-direct, so it falls through to the
        // push_status_required test. For example, a NOTIFICATION with push_status_required 0 gives
        // false, and a DIRECT with it unset gives true.
        boolean direct = false;

        // The exception is thrown only to reach the logging catch below. It never leaves this
        // method.
        try {
            if (message.type == null) {
                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
            }

            if (message.type == NotifyGcmMessage.MessageType.DIRECT) {
                direct = true;
            }
        } catch (NotifyGcmMessage.IllegalContentException e) {
            Logger.error("NotifyGcmHandler", e, "Api push type cannot be null", message);
        }

        // Non-direct messages report only when push_status_required is exactly 1. A null value or
        // any other number means no report.
        if (!direct) {
            Integer pushStatusRequired = message.push_status_required;
            if (pushStatusRequired == null || pushStatusRequired.intValue() != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * handleMessage is reached through this subscription. Until refresh runs, the bus delivers
     * nothing to this handler.
     */
    @Override
    public final void refresh() {
        this.messageBus.subscribe(Collections.singletonList(BusMessageType.GCM_MESSAGE_RECEIVED), this);
    }

    /**
     * Returns false for other bus message types and for a foreign sender id. Every other path
     * returns true, including the error catches at the end.
     */
    @Override
    public final boolean handleMessage(@NonNull Message busMessage) {
        // The tag string is passed only as a label to MessageBusUtils.
        BusMessageType busMessageType = MessageBusUtils.getMessageType(busMessage, "NotifyGcmHandler");
        switch (busMessageType) {
            case GCM_MESSAGE_RECEIVED: {
                // Argument 0 carries the sender id and argument 1 the raw JSON. Both are read as
                // String.
                String senderId = MessageBusUtils.getArg(busMessage, String.class, 0);
                // Payloads meant for another sender are left unhandled and are not parsed.
                if (this.appInfo.getSenderId().equals(senderId)) {
                    String json = MessageBusUtils.getArg(busMessage, String.class, 1);
                    Logger.verbose("NotifyGcmHandler", "gcm message received: %s", json);

                    try {
                        // A parse failure surfaces as JsonParseException and ends in the JsonError
                        // branch below.
                        NotifyGcmMessage message = JsonParser.fromJson(json, NotifyGcmMessage.class);

                        // The id tested depends on type: INAPP uses getMessageId(), everything
                        // else, including a null type, uses getPushId(). This check runs before
                        // the instance and duplicate checks, so an empty id never enters
                        // receivedIds.
                        if (TextUtils.isEmpty(message.type == NotifyGcmMessage.MessageType.INAPP
                                ? message.getMessageId() : message.getPushId())) {
                            // The EmptyMeta event passes null metadata and a fixed 5, unlike the
                            // later events, which use 5 or 1 depending on send_events_immediately.
                            this.statistics.sendEvent("PushStatus", "EmptyMeta", null, null, 5);
                            if (shouldReportStatus(message)) {
                                String reportMetadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    reportMetadata = message.getMessageId();
                                } else {
                                    // Copies metadata.toString() into extraData only when
                                    // extraData is missing. The copy stays on the message, so
                                    // later steps and the forwarded message see it too. The same
                                    // pattern repeats for every metadata lookup below.
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    reportMetadata = message.extraData;
                                }
                                // The status request carries the metadata, a status string and the
                                // current wall-clock time passed through toServerTime, and is sent
                                // via the request factory. The same shape is used for every status
                                // report in this method.
                                RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                        this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                "EmptyMeta",
                                                this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                            }
                            Logger.error("NotifyGcmHandler", "notification with empty id");
                            return true;
                        }

                        // Runs only when the payload names an instance. An empty or missing
                        // instance_id skips the check, and any non-empty value must equal getId()
                        // exactly.
                        if (!TextUtils.isEmpty(message.instance_id)
                                && !TextUtils.equals(message.instance_id, this.instanceProvider.get().getId())) {
                            String metadata;
                            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                metadata = message.getMessageId();
                            } else {
                                if (message.extraData == null && message.metadata != null) {
                                    message.extraData = message.metadata.toString();
                                }
                                metadata = message.extraData;
                            }
                            // The last argument is 5 when send_events_immediately equals 1,
                            // otherwise 1. For example, 1 gives 5, while null or 0 gives 1.
                            this.statistics.sendEvent("PushStatus", "InstanceNotMatched", null, metadata,
                                    message.send_events_immediately != null
                                            && message.send_events_immediately.intValue() == 1 ? 5 : 1);
                            if (shouldReportStatus(message)) {
                                String reportMetadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    reportMetadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    reportMetadata = message.extraData;
                                }
                                RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                        this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                "InstanceNotMatched",
                                                this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                            }
                            Logger.error("NotifyGcmHandler", "notification with not matched instance id");
                            return true;
                        }

                        // add returns false when the key is already present, so the second copy of
                        // an id lands here. Because the id is added before the ttl check, an
                        // expired message still marks its id as seen, and a later copy of it is
                        // dropped as Duplicate.
                        if (!this.receivedIds.add(message.type == NotifyGcmMessage.MessageType.INAPP
                                ? message.getMessageId() : message.getPushId())) {
                            String metadata;
                            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                metadata = message.getMessageId();
                            } else {
                                if (message.extraData == null && message.metadata != null) {
                                    message.extraData = message.metadata.toString();
                                }
                                metadata = message.extraData;
                            }
                            this.statistics.sendEvent("PushStatus", "Duplicate", null, metadata,
                                    message.send_events_immediately != null
                                            && message.send_events_immediately.intValue() == 1 ? 5 : 1);
                            if (shouldReportStatus(message)) {
                                String reportMetadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    reportMetadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    reportMetadata = message.extraData;
                                }
                                RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                        this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                "Duplicate",
                                                this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                            }
                            Logger.debug("NotifyGcmHandler", "notification dropped as a duplicate");
                            return true;
                        }

                        // Skipped when ttl is null. Otherwise issue_time and ttl go to isInRange,
                        // and a false result takes this branch.
                        if (message.ttl != null
                                && !this.timeProvider.get().isInRange(message.issue_time, message.ttl.longValue())) {
                            String metadata;
                            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                metadata = message.getMessageId();
                            } else {
                                if (message.extraData == null && message.metadata != null) {
                                    message.extraData = message.metadata.toString();
                                }
                                metadata = message.extraData;
                            }
                            this.statistics.sendEvent("PushStatus", "TtlExpired", null, metadata,
                                    message.send_events_immediately != null
                                            && message.send_events_immediately.intValue() == 1 ? 5 : 1);
                            if (shouldReportStatus(message)) {
                                String reportMetadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    reportMetadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    reportMetadata = message.extraData;
                                }
                                RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                        this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                "TtlExpired",
                                                this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                            }

                            Logger.error("NotifyGcmHandler", "notification ttl expired");
                            // Only a notification with show_expired set is still processed after its ttl
                            try {
                                // The throw for a non-NOTIFICATION type is caught a few lines
                                // below, so an expired message of any other type ends here with
                                // true and no FormatError event.
                                if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                                    throw new NotifyGcmMessage.IllegalContentException(
                                            "No notification for type " + message.type);
                                }
                                NotifyGcmMessage.Notification notification = (NotifyGcmMessage.Notification)
                                        NotifyGcmMessage.requireNotNull(message.notification, "Notification");
                                // Only show_expired equal to 1 lets an expired notification
                                // continue to delivery. For example, null or 0 returns at once,
                                // after the TtlExpired event and report.
                                if (notification.show_expired == null || notification.show_expired.intValue() != 1) {
                                    return true;
                                }

                                Logger.debug("NotifyGcmHandler", "notification ttl expired, but silent show expired true");
                            } catch (NotifyGcmMessage.IllegalContentException e) {
                                return true;
                            }
                        }

                        // Stamps local receive time on the message object, which is what
                        // NOTIFICATION and INAPP later post on the bus.
                        message.timestamp = System.currentTimeMillis();
                        Map<String, Object> properties = new HashMap<>();
                        // Rejecting a null type here sends the message to the FormatError branch.
                        // Without it, the switch below would fail on a null enum and end in
                        // GeneralError instead.
                        if (message.type == null) {
                            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                        }

                        // Every message that reaches this point is saved as Delivered with its
                        // type, before the type-specific dispatch, including PING and
                        // FETCH_CONTENT.
                        properties.put("PushReceivedType", message.type);
                        properties.put("PushStatus", "Delivered");
                        String deliveredMetadata;
                        if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                            deliveredMetadata = message.getMessageId();
                        } else {
                            if (message.extraData == null && message.metadata != null) {
                                message.extraData = message.metadata.toString();
                            }
                            deliveredMetadata = message.extraData;
                        }
                        this.statistics.saveProperties(properties, deliveredMetadata,
                                message.send_events_immediately != null
                                        && message.send_events_immediately.intValue() == 1 ? 5 : 1);

                        // Repeats the null check right before the switch so the switch always gets
                        // a non-null type.
                        if (message.type == null) {
                            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                        }

                        MessageBus bus;
                        Message outgoing;
                        // PING, FETCH_CONTENT, NOTIFICATION and INAPP set bus and outgoing for the
                        // shared post after the switch. DIRECT returns from inside its case, and
                        // any other type throws.
                        switch (message.type) {
                            case PING:
                                Logger.verbose("NotifyGcmHandler", "process ping message: %s", json);
                                // The metadata here is the raw push id, not extraData, since the
                                // type is PING.
                                this.statistics.sendEvent("PushStatus", "PingReceived", null,
                                        message.type == NotifyGcmMessage.MessageType.INAPP
                                                ? message.getMessageId() : message.getPushId(),
                                        message.send_events_immediately != null
                                                && message.send_events_immediately.intValue() == 1 ? 5 : 1);
                                bus = this.messageBus;
                                // The follow-up bus message carries a single null argument. The
                                // same holds for FETCH_CONTENT.
                                outgoing = MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_SETTINGS_UPDATE_NOW,
                                        (Object) null);
                                break;
                            case FETCH_CONTENT:
                                // FETCH_CONTENT sends no event of its own beyond the Delivered
                                // properties saved above.
                                bus = this.messageBus;
                                outgoing = MessageBusUtils.createMessage(BusMessageType.NOTIFY_INAPP_FETCH_DATA,
                                        (Object) null);
                                break;
                            case NOTIFICATION: {
                                Logger.verbose("NotifyGcmHandler", "process notification");
                                if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                                    throw new NotifyGcmMessage.IllegalContentException(
                                            "No notification for type " + message.type);
                                }
                                // A notification needs a notification object, a toast and a
                                // landing map. Any of them failing its require check aborts
                                // dispatch before anything is posted.
                                NotifyGcmMessage.Notification notification = (NotifyGcmMessage.Notification)
                                        NotifyGcmMessage.requireNotNull(message.notification, "Notification");
                                NotifyGcmMessage.Notification.Toast toast = (NotifyGcmMessage.Notification.Toast)
                                        NotifyGcmMessage.requireNotNullValue(notification.toast, "Toast");
                                Map<String, NotifyGcmMessage.Notification.Landing> landingMap = (Map)
                                        NotifyGcmMessage.requireNotNullValue(notification.landing, "LandingMap");
                                // The landing is chosen by the toast's landing key from the map.
                                // Its type is the event value below, so a landing without a type
                                // is rejected first.
                                NotifyGcmMessage.Notification.Landing landing =
                                        NotifyGcmMessage.Notification.findLanding(toast.landing, landingMap);
                                if (landing.type == null) {
                                    throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                                }

                                String metadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    metadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    metadata = message.extraData;
                                }
                                // The landing type is recorded as the event value under
                                // PushReceivedLandingType.
                                this.statistics.sendEvent("PushReceivedLandingType", landing.type, null, metadata,
                                        message.send_events_immediately != null
                                                && message.send_events_immediately.intValue() == 1 ? 5 : 1);

                                // Here the report depends only on push_status_required equal to 1.
                                // shouldReportStatus is not consulted, because a NOTIFICATION is
                                // never DIRECT.
                                if (message.push_status_required != null
                                        && message.push_status_required.intValue() == 1) {
                                    String reportMetadata;
                                    if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                        reportMetadata = message.getMessageId();
                                    } else {
                                        if (message.extraData == null && message.metadata != null) {
                                            message.extraData = message.metadata.toString();
                                        }
                                        reportMetadata = message.extraData;
                                    }
                                    RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                            this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                    "Delivered",
                                                    this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                                }

                                bus = this.messageBus;
                                outgoing = MessageBusUtils.createMessage(
                                        BusMessageType.NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED, message);
                                break;
                            }
                            case DIRECT: {
                                Logger.verbose("NotifyGcmHandler", "process direct push");
                                if (message.type != NotifyGcmMessage.MessageType.DIRECT) {
                                    throw new NotifyGcmMessage.IllegalContentException(
                                            "No direct for type " + message.type);
                                }
                                // Requires the direct block and its content. Once the content
                                // check passes, content and id are wrapped in a string map for the
                                // broadcast.
                                NotifyGcmMessage.Direct direct = (NotifyGcmMessage.Direct)
                                        NotifyGcmMessage.requireNotNull(message.direct, "Direct");
                                // The map carries two entries: the content under
                                // direct_push_payload and the push id under direct_push_id.
                                HashMap<String, String> payload = new HashMap<>();
                                String content = direct.content;
                                NotifyGcmMessage.requireNotNull(content, "Content");
                                payload.put("direct_push_payload", content);
                                payload.put("direct_push_id", message.type == NotifyGcmMessage.MessageType.INAPP
                                        ? message.getMessageId() : message.getPushId());
                                // The boolean result only picks the Handled or Unhandled event.
                                // Delivered is reported to the server either way.
                                boolean handled = this.instanceProvider.get()
                                        .sendLocalBroadcast("ru.pelraro.libnotify.direct_push", payload);
                                Logger.debug("NotifyGcmHandler", "direct push handled result: %s", handled);

                                String metadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    metadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    metadata = message.extraData;
                                }
                                // Recorded as a DirectPushStatus event rather than PushStatus,
                                // with value Handled or Unhandled.
                                this.statistics.sendEvent("DirectPushStatus", handled ? "Handled" : "Unhandled", null,
                                        metadata,
                                        message.send_events_immediately != null
                                                && message.send_events_immediately.intValue() == 1 ? 5 : 1);

                                String reportMetadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    reportMetadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    reportMetadata = message.extraData;
                                }
                                // A direct push always sends a Delivered status report, with no
                                // check on push_status_required. This matches shouldReportStatus
                                // treating DIRECT as always reportable.
                                RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                        this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                "Delivered",
                                                this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                                // Returns here, so a direct push posts nothing on the message bus.
                                return true;
                            }
                            case INAPP: {
                                Logger.verbose("NotifyGcmHandler", "process inapp");
                                String metadata;
                                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                    metadata = message.getMessageId();
                                } else {
                                    if (message.extraData == null && message.metadata != null) {
                                        message.extraData = message.metadata.toString();
                                    }
                                    metadata = message.extraData;
                                }
                                // In-app messages record an extra Delivered event, with
                                // getMessageId() as metadata, on top of the properties saved
                                // above.
                                this.statistics.sendEvent("PushStatus", "Delivered", null, metadata,
                                        message.send_events_immediately != null
                                                && message.send_events_immediately.intValue() == 1 ? 5 : 1);

                                // As with notifications, the server report is sent only when
                                // push_status_required is 1.
                                if (message.push_status_required != null
                                        && message.push_status_required.intValue() == 1) {
                                    String reportMetadata;
                                    if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                                        reportMetadata = message.getMessageId();
                                    } else {
                                        if (message.extraData == null && message.metadata != null) {
                                            message.extraData = message.metadata.toString();
                                        }
                                        reportMetadata = message.extraData;
                                    }
                                    RequestSender.send("NotifyGcmHandler", this.requestStorageProvider.get(),
                                            this.requestFactoryProvider.get().createPushStatusRequest(reportMetadata,
                                                    "Delivered",
                                                    this.timeProvider.get().toServerTime(System.currentTimeMillis())));
                                }

                                // The whole parsed message, with its timestamp and any filled-in
                                // extraData, goes out as the argument.
                                bus = this.messageBus;
                                outgoing = MessageBusUtils.createMessage(
                                        BusMessageType.NOTIFY_GCM_HANDLER_MESSAGE_RECEIVED, message);
                                break;
                            }
                            default: {
                                // Any type outside the handled cases throws
                                // IllegalArgumentException, which the generic catch below turns
                                // into GeneralError.
                                StringBuilder builder = new StringBuilder("unexpected message type ");
                                if (message.type == null) {
                                    throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                                }
                                throw new IllegalArgumentException(builder.append(message.type).toString());
                            }
                        }

                        // Posting happens only after all statistics and reports for the message
                        // are done.
                        bus.post(outgoing);
                        return true;
                    } catch (NotifyGcmMessage.IllegalContentException e) {
                        Logger.debug("NotifyGcmHandler", "failed to process server notification with illegal format", e);
                        this.statistics.sendEvent("PushStatus", "FormatError", null, null, 5);
                        return true;
                    } catch (JsonParseException e) {
                        Logger.debug("NotifyGcmHandler", "failed to process server notification with unexpected json", e);
                        this.statistics.sendEvent("PushStatus", "JsonError", null, null, 5);
                        return true;
                    } catch (Throwable e) {
                        ErrorLogger.logError("NotifyGcmHandler", "failed to process server notification", e);
                        this.statistics.sendEvent("PushStatus", "GeneralError", null, null, 5);
                        return true;
                    }
                }
                // Reached only when the sender id does not match. The JSON is left unread.
                return false;
            }
            // Other bus message types are not handled by this listener.
            default:
                return false;
        }
    }
}
