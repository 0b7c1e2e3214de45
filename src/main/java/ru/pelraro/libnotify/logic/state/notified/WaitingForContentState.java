/*
 * Waits, with a time limit, for a push notification's images to download before the notification
 * moves to NOTIFIED. nextStateFor first checks the ttl. It then either gives up at once, when the
 * limit taken from the feature toggle count has already passed, or schedules an alarm for that
 * limit, and only after that starts the batch download whose key it keeps in contentKey.
 * handleMessage handles the matching batch result and the alarm's timeout check. The check
 * reschedules while time remains; otherwise it reports the timeout, sets ignoreContentDownload and
 * returns NOTIFIED. onStateEntered cancels an alarm described by the same action and notification
 * id.
 */
package ru.pelraro.libnotify.logic.state.notified;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.EventStorage;

import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.helpers.ShowExpiredChecker;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.logic.storage.push.NotifyPushLogicData;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.AlarmReceiverProvider;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.AlarmReceiver;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Extends NotifyLogicStateBase directly and builds its own ShowExpiredChecker to handle the ttl.
 */
public final class WaitingForContentState extends NotifyLogicStateBase {

    /**
     * Starts the batch downloads whose results this state expects as NOTIFY_DOWNLOAD_BATCH bus
     * messages.
     */
    private final ImageLoader storage;
    private final dagger.Lazy<AlarmReceiverProvider> alarmProvider;
    private final dagger.Lazy<EventStorage> analyticsProvider;
    /**
     * Holds the push data, toggles, analytics and notification manager for the ttl check; this
     * state is passed in to supply event properties and send mode.
     */
    private final ShowExpiredChecker logicHelper;
    /**
     * The same data cast to the push type so ignoreContentDownload can be set; data of another
     * type fails the cast in the constructor.
     */
    private final NotifyPushLogicData pushData;

    private String contentKey;

    public WaitingForContentState(NotifyLogicData data,
                                  ImageLoader storage,
                                  dagger.Lazy<MessageBus> messageBus,
                                  dagger.Lazy<ApiStorage> featureToggles,
                                  dagger.Lazy<EventStorage> analyticsProvider,
                                  dagger.Lazy<NotificationBarManager> notificationManager,
                                  dagger.Lazy<AlarmReceiverProvider> alarmProvider,
                                  dagger.Lazy<ApiClient> networkInfo) {
        super(NotifyLogicStateEnum.WAITING_FOR_CONTENT, data,
                messageBus, featureToggles, networkInfo);

        this.storage = storage;
        this.alarmProvider = alarmProvider;
        this.analyticsProvider = analyticsProvider;
        this.pushData = (NotifyPushLogicData)data;
        this.logicHelper = new ShowExpiredChecker(data,
                                                  featureToggles,
                                                  analyticsProvider,
                                                  notificationManager,
                                                  this);
    }

    @Override
    public final @NonNull
    NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase previousState) throws
            NotifyGcmMessage.IllegalContentException {

        // Same ttl expiry handling as the pre-show state: one expiry event per message, guarded by
        // ttlExpiredSend, then cancel and COMPLETED unless isShowExpired allows showing anyway.
        final NotifyGcmMessage message = logicHelper.pushData.getMessage();
        // a message with a ttl that is no longer valid has expired
        if (message.ttl != null && !logicHelper.apiStorage.get().isInRange(message.issue_time, message.ttl)) {
            Logger.verbose("NotifyPushStateBase", "Notification has been expired by ttl when show notification");
            if (!logicHelper.pushData.ttlExpiredSend) {
                final EventStorage eventStorage = logicHelper.analytics.get();
                final NotifyLogicData helperData = logicHelper.pushData;
                if (helperData.state == null) {
                    helperData.state = NotifyLogicStateEnum.INITIAL;
                }
                final NotifyLogicStateEnum currentState = helperData.state;
                final Map<String, String> stateProps = logicHelper.state.buildStateProps();
                final NotifyGcmMessage expiredMessage = logicHelper.pushData.getMessage();
                String eventData;
                if (expiredMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    eventData = expiredMessage.getMessageId();
                } else {
                    // metadata string is cached on the message
                    if (expiredMessage.extraData == null) {
                        final JSONObject metadata = expiredMessage.metadata;
                        if (metadata != null) {
                            expiredMessage.extraData = metadata.toString();
                        }
                    }
                    eventData = expiredMessage.extraData;
                }
                eventStorage.sendEvent("NotifyMessageExpiredTtl",
                                       currentState,
                                       stateProps,
                                       eventData,
                                       logicHelper.state.getSendMode());
                logicHelper.pushData.ttlExpiredSend = true;
            }
            if (!logicHelper.isShowExpired()) {
                logicHelper.notificationManager.get().cancel(logicHelper.pushData.getMessageId());
                return NotifyLogicStateEnum.COMPLETED;
            }
        }

        // The time limit is checked before any download starts. If the limit has run out,
        // scheduleTimeoutCheck reports it and returns NOTIFIED, which is passed on without
        // starting a download.
        NotifyLogicStateEnum nextState = scheduleTimeoutCheck();
        if (NotifyLogicStateEnum.WAITING_FOR_CONTENT != nextState) {
            return nextState;
        }

        // A null key means nothing needs fetching, so the state moves on to NOTIFIED at once.
        final String key = storage.startBatchDownload(collectImageUrls());
        if (key == null) {
            Logger.debug("NotifyPushStateWaitingForContent", "All file already download for %s", data.getMessageId());
            return NotifyLogicStateEnum.NOTIFIED;
        }

        contentKey = key;

        return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
    }

    @Override
    public final @Nullable
    NotifyLogicStateEnum handleMessage(@NonNull BusMessageType type,
                                       @NonNull Message message) {
        switch (type) {
            // Every path in this case returns, so it never falls through into the timeout case;
            // the key is argument 0 and the success flag argument 1.
            case NOTIFY_DOWNLOAD_BATCH: {
                final String innerKey = MessageBusUtils.getArg(message, String.class, 0);
                final Boolean isSuccess = MessageBusUtils.getArg(message, Boolean.class, 1);

                if (!TextUtils.equals(innerKey, contentKey)) {
                    return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
                }

                Logger.debug("NotifyPushStateWaitingForContent", "Download content for %s is %s", data.getMessageId(), isSuccess);

                // A failure is only reported, and the state keeps waiting without a new download.
                // Within this class the state then moves on only when a timeout check finds the
                // limit passed.
                if (isSuccess) {
                    return NotifyLogicStateEnum.NOTIFIED;
                } else {
                    EventStorage eventStorage = analyticsProvider.get();
                    final Map<String, String> stateProps = buildStateProps();
                    final NotifyGcmMessage gcmMessage = data.getMessage();
                    String eventData;
                    if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                        eventData = gcmMessage.getMessageId();
                    } else {
                        if (gcmMessage.extraData == null) {
                            final JSONObject metadata = gcmMessage.metadata;
                            if (metadata != null) {
                                gcmMessage.extraData = metadata.toString();
                            }
                        }
                        eventData = gcmMessage.extraData;
                    }
                    eventStorage.sendEvent("NotifyMessageErrorType",
                                           "ContentDownloadError(General)",
                                           stateProps,
                                           eventData,
                                           getSendMode());
                    return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
                }
            }

            case NOTIFY_CHECK_TIMEOUT_NOTIFICATIONS: {
                // The alarm's extras arrive as a Bundle; alarms for other notification ids leave
                // the state waiting.
                final Bundle bundle = MessageBusUtils.getArg(message, Bundle.class);
                final String id = bundle.getString("notification_id");
                if (id == null || !id.equals(data.getMessageId())) {
                    return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
                }

                // Elapsed time since the message timestamp is compared with the toggle count, in
                // milliseconds as the scheduling log states. For example, with a count of 30000,
                // 20000 ms elapsed reschedules the check, and 31000 ms gives up.
                long diff = System.currentTimeMillis() - data.getTimestamp();
                int maxTimeout = featureToggles.get().getCount();
                Logger.debug("NotifyPushStateWaitingForContent",
                        "Handle notification timeout expired on %s. Diff: %d. Timeout: %d",
                        data.getMessageId(), diff, maxTimeout);

                if (diff < maxTimeout) {
                    // Here diff is below maxTimeout, so the recomputed delay (count minus elapsed
                    // plus 1000) stays positive unless over a second passes in between, and
                    // another alarm is scheduled.
                    scheduleTimeoutCheck();
                    return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
                }

                // Past the limit, the timeout event is sent, a missing state is stored as INITIAL,
                // and ignoreContentDownload is set before NOTIFIED is returned.
                EventStorage eventStorage = analyticsProvider.get();
                if (data.state == null) {
                    data.state = NotifyLogicStateEnum.INITIAL;
                }
                final NotifyLogicStateEnum currentState = data.state;
                final Map<String, String> stateProps = buildStateProps();
                final NotifyGcmMessage gcmMessage = data.getMessage();
                String eventData;
                if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    eventData = gcmMessage.getMessageId();
                } else {
                    if (gcmMessage.extraData == null) {
                        final JSONObject metadata = gcmMessage.metadata;
                        if (metadata != null) {
                            gcmMessage.extraData = metadata.toString();
                        }
                    }
                    eventData = gcmMessage.extraData;
                }
                eventStorage.sendEvent("NotifyMessageContentDownloadTimeoutExpired",
                                       currentState,
                                       stateProps,
                                       eventData,
                                       getSendMode());
                pushData.ignoreContentDownload = true;
                return NotifyLogicStateEnum.NOTIFIED;
            }
            default:
                return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
        }
    }

    @Override
    public final void onStateEntered(NotifyLogicStateEnum prevState) {
        super.onStateEntered(prevState);

        // Cancels an alarm described by the same action and notification_id extra that
        // scheduleTimeoutCheck uses.
        final AlarmReceiver.AlarmBuilder receiverBuilder = alarmProvider.get().getAlarmReceiver();
        receiverBuilder.setAction(BusMessageType.NOTIFY_CHECK_TIMEOUT_NOTIFICATIONS.name());
        receiverBuilder.putExtra("notification_id", data.getMessageId());
        receiverBuilder.cancel();
    }

    /**
     * Delay until one second after the limit: count - (now - timestamp) + 1000. With a count of
     * 30000, 10000 ms elapsed gives an alarm in 21000 ms. With 30500 ms elapsed the alarm comes in
     * 500 ms, and the check then sees about 31000 ms, which is past the limit.
     */
    private NotifyLogicStateEnum scheduleTimeoutCheck() {
        long timeout = featureToggles.get().getCount() - (System.currentTimeMillis() - data.getTimestamp()) + 1000;
        Logger.debug("NotifyPushStateWaitingForContent", "Schedule alarm on %s with timeout %d ms", data.getMessageId(), timeout);

        // A negative delay means elapsed time exceeds the count by over a second, so the diff <
        // maxTimeout branch is normally skipped and the timeout is reported at once.
        if (timeout < 0) {
            long diff = System.currentTimeMillis() - data.getTimestamp();
            int maxTimeout = featureToggles.get().getCount();
            Logger.debug("NotifyPushStateWaitingForContent",
                    "Handle notification timeout expired on %s. Diff: %d. Timeout: %d",
                    data.getMessageId(), diff, maxTimeout);

            if (diff < maxTimeout) {
                scheduleTimeoutCheck();
                return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
            }

            EventStorage eventStorage = analyticsProvider.get();
            if (data.state == null) {
                data.state = NotifyLogicStateEnum.INITIAL;
            }
            final NotifyLogicStateEnum currentState = data.state;
            final Map<String, String> stateProps = buildStateProps();
            final NotifyGcmMessage gcmMessage = data.getMessage();
            String eventData;
            if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                eventData = gcmMessage.getMessageId();
            } else {
                if (gcmMessage.extraData == null) {
                    final JSONObject metadata = gcmMessage.metadata;
                    if (metadata != null) {
                        gcmMessage.extraData = metadata.toString();
                    }
                }
                eventData = gcmMessage.extraData;
            }
            eventStorage.sendEvent("NotifyMessageContentDownloadTimeoutExpired",
                                   currentState,
                                   stateProps,
                                   eventData,
                                   getSendMode());
            pushData.ignoreContentDownload = true;
            return NotifyLogicStateEnum.NOTIFIED;
        } else {
            // The alarm carries the message id as notification_id so the timeout handler can
            // ignore alarms meant for other messages.
            AlarmReceiver.AlarmBuilder receiverBuilder = alarmProvider.get().getAlarmReceiver();
            receiverBuilder.setAction(BusMessageType.NOTIFY_CHECK_TIMEOUT_NOTIFICATIONS.name());
            receiverBuilder.putExtra("notification_id", data.getMessageId());
            receiverBuilder.setDelay(timeout);
            receiverBuilder.schedule();

            return NotifyLogicStateEnum.WAITING_FOR_CONTENT;
        }
    }
}
