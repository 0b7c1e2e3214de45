/*
 * Chooses the first transition for a push from its ttl and a feature property. When the message's
 * ttl falls outside the ApiStorage range for its issue time, an expiry event is sent once per
 * push. The shown notification is then cancelled and the push ends in COMPLETED, unless the
 * ShowExpiredChecker lets expired messages be shown. Messages that go on move to PRE_SHOW or
 * WAITING_FOR_CONTENT. Bus messages are ignored here.
 */
package ru.pelraro.libnotify.logic.state.notified;

import android.os.Message;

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
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class InitialState extends NotifyLogicStateBase {
    @NonNull
    private final ShowExpiredChecker helper;

    public InitialState(@NonNull NotifyLogicData pushData, dagger.Lazy<MessageBus> messageBus,
                 dagger.Lazy<ApiStorage> featureToggles, dagger.Lazy<EventStorage> analytics,
                 dagger.Lazy<NotificationBarManager> notificationManager, dagger.Lazy<ApiClient> apiClient) {
        super(NotifyLogicStateEnum.INITIAL, pushData, messageBus, featureToggles, apiClient);
        // The checker is given this state so it can read this state's props and send mode when it
        // reports expiry.
        this.helper = new ShowExpiredChecker(pushData, featureToggles, analytics, notificationManager, this);
    }

    @NonNull
    @Override
    public final NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase prevState) {
        ShowExpiredChecker checker = this.helper;
        NotifyGcmMessage message = checker.pushData.getMessage();
        Long ttl = message.ttl;
        boolean isMessageExpired = false;
        // A null ttl skips the whole check, so a message without a ttl never expires in this
        // state.
        if (ttl != null && !checker.apiStorage.get().isInRange(message.issue_time, message.ttl.longValue())) {
            Logger.log("NotifyPushStateBase", "Notification has been expired by ttl when show notification");
            // The ttlExpiredSend flag is kept on the shared pushData, so the expiry event goes out
            // at most once per push even if nextStateFor runs again.
            if (!checker.pushData.ttlExpiredSend) {
                EventStorage eventStorage = checker.analytics.get();
                NotifyLogicData logicData = checker.pushData;
                // A missing state is filled in with INITIAL so that the event always carries a
                // state value.
                if (logicData.state == null) {
                    logicData.state = NotifyLogicStateEnum.INITIAL;
                }
                NotifyLogicStateEnum state = logicData.state;
                Map<String, String> params = checker.state.buildStateProps();
                NotifyGcmMessage trackedMessage = checker.pushData.getMessage();
                String trackId;
                // INAPP messages are tracked by message id. Other messages are tracked by their
                // serialized metadata, and that id stays null when metadata is null.
                if (trackedMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    trackId = trackedMessage.getMessageId();
                } else {
                    // Serialized metadata is cached on the message
                    if (trackedMessage.extraData == null) {
                        JSONObject metadata = trackedMessage.metadata;
                        if (metadata != null) {
                            trackedMessage.extraData = metadata.toString();
                        }
                    }
                    trackId = trackedMessage.extraData;
                }
                eventStorage.sendEvent("NotifyMessageExpiredTtl", state, params, trackId, checker.state.getSendMode());
                checker.pushData.ttlExpiredSend = true;
            }
            // When isShowExpired returns true, the expired message is only reported and falls
            // through to the normal transition below.
            if (!checker.isShowExpired()) {
                checker.notificationManager.get().cancel(checker.pushData.getMessageId());
                isMessageExpired = true;
            }
        }
        if (isMessageExpired) {
            return NotifyLogicStateEnum.COMPLETED;
        }

        // If the property is present the push goes straight to PRE_SHOW; otherwise it waits for
        // content first.
        return featureToggles.get().hasProperty("notify_restrict_background_optimization") ? NotifyLogicStateEnum.PRE_SHOW : NotifyLogicStateEnum.WAITING_FOR_CONTENT;
    }

    @Nullable
    @Override
    public final NotifyLogicStateEnum handleMessage(@NonNull BusMessageType busMessageType, @NonNull Message message) {
        // Every bus message is ignored by returning null.
        return null;
    }
}
