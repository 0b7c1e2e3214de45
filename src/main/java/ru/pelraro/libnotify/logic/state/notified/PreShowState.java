/*
 * Handles the pre-show stage of a push notification. It checks the message's ttl, starts a batch
 * download of the message's image URLs, and shows or restores the notification while that download
 * runs. nextStateFor stores the download key in contentKey, and handleMessage matches
 * NOTIFY_DOWNLOAD_BATCH bus replies against it, so a reply is only acted on after nextStateFor has
 * started its batch. The state stays PRE_SHOW until the matching batch succeeds or there is
 * nothing to fetch, and then it moves to NOTIFIED. A failed batch is reported to analytics and
 * leaves the state unchanged.
 */
package ru.pelraro.libnotify.logic.state.notified;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppStateSource;
import app.events.EventStorage;

import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Declares needsContentDownload as true and otherwise relies on the inherited stateHelper,
 * contentStorage and show helpers.
 */
public final class PreShowState extends NotifyPushStateNotified {

    /**
     * Key returned by startBatchDownload for the batch this state waits on; a download reply is
     * acted on only when its key equals this value.
     */
    private String contentKey;

    public PreShowState(NotifyLogicData data,
                        dagger.Lazy<MessageBus> messageBus,
                        dagger.Lazy<ApiStorage> featureToggles,
                        dagger.Lazy<EventStorage> analyticsProvider,
                        dagger.Lazy<NotificationBarManager> notificationManager,
                        AppStateSource appState,
                        Context context,
                        ImageLoader storage,
                        RequestFactory requestFactory,
                        NotifyRequestFactory notifyRequestFactory,
                        dagger.Lazy<ApiClient> networkInfo) {
        super(NotifyLogicStateEnum.PRE_SHOW, data,
                messageBus, featureToggles, analyticsProvider,
                notificationManager, appState, context, storage,
                requestFactory, notifyRequestFactory, networkInfo);
    }

    @Override
    final boolean needsContentDownload() {
        return true;
    }

    @Override
    public final @NonNull
    NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase previousState) throws
            NotifyGcmMessage.IllegalContentException {

        // When isInRange rejects the issue time plus ttl, the message counts as expired; the
        // ttlExpiredSend flag on the push data keeps the expiry event to one per message.
        final NotifyGcmMessage message = stateHelper.pushData.getMessage();
        // a message with a ttl that is no longer valid has expired
        if (message.ttl != null && !stateHelper.apiStorage.get().isInRange(message.issue_time, message.ttl)) {
            Logger.verbose("NotifyPushStateBase", "Notification has been expired by ttl when show notification");
            if (!stateHelper.pushData.ttlExpiredSend) {
                final EventStorage eventStorage = stateHelper.analytics.get();
                final NotifyLogicData helperData = stateHelper.pushData;
                // A missing state is written back as INITIAL, so the event carries a state and
                // later reads of the data see the same value.
                if (helperData.state == null) {
                    helperData.state = NotifyLogicStateEnum.INITIAL;
                }
                final NotifyLogicStateEnum currentState = helperData.state;
                final Map<String, String> stateProps = stateHelper.state.buildStateProps();
                final NotifyGcmMessage expiredMessage = stateHelper.pushData.getMessage();
                String eventData;
                // In-app messages are identified by their message id, other messages by their
                // metadata JSON string, which stays null when the message has no metadata.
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
                                       stateHelper.state.getSendMode());
                stateHelper.pushData.ttlExpiredSend = true;
            }
            // Unless isShowExpired allows showing an expired notification, the notification is
            // cancelled and the flow ends with COMPLETED; otherwise the code goes on to the
            // download as for a live message.
            if (!stateHelper.isShowExpired()) {
                stateHelper.notificationManager.get().cancel(stateHelper.pushData.getMessageId());
                return NotifyLogicStateEnum.COMPLETED;
            }
        }

        // A null key means the storage has nothing to fetch, so the state moves straight to
        // NOTIFIED without waiting for a bus reply.
        final String key = contentStorage.startBatchDownload(collectImageUrls());
        if (key == null) {
            Logger.debug("NotifyPushStatePreShow", "All file already download for %s", data.getMessageId());
            return NotifyLogicStateEnum.NOTIFIED;
        }

        contentKey = key;

        // A null previousState takes the restoreToast path, any other the showNotification path; a
        // null result from either keeps the state at PRE_SHOW while the download runs.
        NotifyLogicStateEnum nextState = previousState == null
                ? restoreToast()
                : showNotification();

        return nextState != null ?
                nextState :
                NotifyLogicStateEnum.PRE_SHOW;
    }

    @Override
    public final @Nullable
    NotifyLogicStateEnum handleMessage(@NonNull BusMessageType type,
                                       @NonNull Message message) {

        // Batch replies carry the download key at argument 0 and the success flag at argument 1.
        if (type == BusMessageType.NOTIFY_DOWNLOAD_BATCH) {
            final String innerKey = MessageBusUtils.getArg(message, String.class, 0);
            final Boolean isSuccess = MessageBusUtils.getArg(message, Boolean.class, 1);

            if (!TextUtils.equals(innerKey, contentKey)) {
                return NotifyLogicStateEnum.PRE_SHOW;
            }

            Logger.debug("NotifyPushStatePreShow", "Download content for %s is %s", data.getMessageId(), isSuccess);

            if (isSuccess) {
                return NotifyLogicStateEnum.NOTIFIED;
            } else {
                // A failed batch is reported as a general content download error and the state
                // stays PRE_SHOW; no new download is started here.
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
                return NotifyLogicStateEnum.PRE_SHOW;
            }
        }
        // Other message types go to the inherited handler, but its NOTIFIED result is turned back
        // into PRE_SHOW, so in this method only a matching successful batch reply leads to
        // NOTIFIED.
        final NotifyLogicStateEnum nextState = super.handleMessage(type, message);
        return nextState == NotifyLogicStateEnum.NOTIFIED
               ? NotifyLogicStateEnum.PRE_SHOW
               : nextState;
    }
}
