/*
 * Base for one state of a message's logic state machine. Each subclass picks its next state in
 * nextStateFor and reacts to bus messages in handleMessage, returning a state enum or null. The
 * base shares the logic data, message bus, feature toggles and network client with subclasses. It
 * posts bus messages keyed by the message id when the state changes or the data should be
 * refreshed. It also offers helpers that compute the event send mode, gather process and network
 * properties for analytics, and list the image URLs found in the message.
 */
package ru.pelraro.libnotify.logic.state;

import android.app.ActivityManager;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dagger.Lazy;

import org.json.JSONObject;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public abstract class NotifyLogicStateBase {

    /**
     * The enum value this state object stands for, fixed at construction.
     */
    public final NotifyLogicStateEnum state;

    @NonNull
    protected NotifyLogicData data;
    @NonNull
    protected Lazy<MessageBus> messageBus;
    @NonNull
    protected final Lazy<ApiStorage> featureToggles;
    @NonNull
    protected Lazy<ApiClient> networkInfo;

    public NotifyLogicStateBase(@NonNull NotifyLogicStateEnum state,
                                @NonNull NotifyLogicData data,
                                @NonNull Lazy<MessageBus> messageBus,
                                @NonNull Lazy<ApiStorage> featureToggles,
                                @NonNull Lazy<ApiClient> networkInfo) {
        this.state = state;
        this.featureToggles = featureToggles;
        this.data = data;
        this.messageBus = messageBus;
        this.networkInfo = networkInfo;
    }

    /**
     * Chooses the state to move to, given the previous state object, which may be null; content
     * errors in the message surface as IllegalContentException.
     */
    @NonNull
    public abstract NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase old)
            throws NotifyGcmMessage.IllegalContentException;

    /** Tells the managers that the message's logic entered this state (PushManager drops COMPLETED ones). */
    public final void notifyStateChanged() {
        // Returns silently when no bus is set, so no state-change message is posted.
        if (messageBus == null) {
            return;
        }
        messageBus.get().post(MessageBusUtils.createMessage(
                BusMessageType.NOTIFY_LOGIC_STATE_CHANGED, data.getMessageId()));
    }

    /**
     * Asks bus listeners to refresh the stored data of this message, identified by its message id;
     * does nothing without a bus.
     */
    public final void updateData() {
        Lazy<MessageBus> messageBusA = messageBus;
        if (messageBusA == null) {
            return;
        }
        messageBusA.get().post(MessageBusUtils.createMessage(
                BusMessageType.NOTIFY_MANAGER_MESSAGE_UPDATE_DATA, data.getMessageId()));
    }

    /**
     * Reacts to one bus message of the given type and returns a state enum or null; the landed
     * states below return COMPLETED on dismissal, render failure or a link click, and null when
     * nothing changes.
     */
    @Nullable
    public abstract NotifyLogicStateEnum handleMessage(@NonNull BusMessageType what, @NonNull Message data)
            throws NotifyGcmMessage.IllegalContentException;

    /**
     * Hook taking the previous state; it is empty by default, so subclasses override it only when
     * they must act on entry.
     */
    public void onStateEntered(NotifyLogicStateEnum oldState) {
    }

    // send mode passed along with events to the event storage
    public final int getSendMode() {
        // The feature toggle takes priority over the message: when the property is present the
        // mode is 5 whatever send_events_immediately says.
        if (featureToggles.get().hasProperty("notify_restrict_background_optimization")) {
            return 5;
        }
        // Without the toggle, send_events_immediately equal to 1 gives 5, while null or any other
        // value such as 0 gives 1.
        Integer res = data.getMessage().send_events_immediately;
        return res != null && res == 1
                ? 5
                : 1;
    }

    /**
     * Collects network availability and the process memory-state fields as strings. On any failure
     * it reports the error and returns the entries already put, which may be an empty map.
     */
    public final Map<String, String> buildStateProps() {
        Map<String, String> props = new HashMap<>();
        try {
            props.put("has_network", Boolean.toString(networkInfo.get().isEnabled()));
            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the passed RunningAppProcessInfo in place, so the four fields
            // read below describe the current process.
            ActivityManager.getMyMemoryState(appProcessInfo);
            props.put("pi_importance", String.valueOf(appProcessInfo.importance));
            props.put("pi_importance_reason_code", String.valueOf(appProcessInfo.importanceReasonCode));
            props.put("pi_last_trim", String.valueOf(appProcessInfo.lastTrimLevel));
            props.put("pi_lru", String.valueOf(appProcessInfo.lru));
        } catch (Exception e) {
            // The error is keyed by the message id for in-app messages and otherwise by extraData.
            // extraData is filled from the metadata JSON text on first use and cached in the
            // message; it stays null when both are null.
            NotifyGcmMessage message = data.getMessage();
            String messageKey;
            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                messageKey = message.getMessageId();
            } else {
                if (message.extraData == null) {
                    JSONObject metadata = message.metadata;
                    if (metadata != null) {
                        message.extraData = metadata.toString();
                    }
                }
                messageKey = message.extraData;
            }
            ErrorLogger.report("NotifyLogicState", e, "Error while generate props for %s", messageKey);
        }
        return props;
    }

    /**
     * Gathers image URLs: for notifications, the toast's big image and icon; then image_url and
     * top_image_url of each activity template in the landing maps. Empty strings are skipped and
     * duplicates are kept.
     */
    protected final List<String> collectImageUrls() throws NotifyGcmMessage.IllegalContentException {
        final NotifyGcmMessage message = data.getMessage();
        final List<String> trees = new ArrayList<>();
        final Map<String, NotifyGcmMessage.Notification.Landing> landingsMap = new HashMap<>();
        NotifyGcmMessage.MessageType type = message.type;
        // A null type is a content error that aborts the whole collection, unlike the per-landing
        // failures handled below.
        if (type == null) {
            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
        }
        if (type == NotifyGcmMessage.MessageType.INAPP) {
            NotifyGcmMessage.InApp inapp = message.inapp;
            if (inapp != null) {
                Map<String, NotifyGcmMessage.Notification.Landing> inAppLandings = inapp.landing;
                // A missing in-app section adds no landings; when the section exists, its landing
                // map is passed through requireNotNull before merging.
                NotifyGcmMessage.requireNotNull(inAppLandings, "InAppLandingMap");
                landingsMap.putAll(inAppLandings);
            }
        }
        type = message.type;
        if (type == null) {
            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
        }
        if (type == NotifyGcmMessage.MessageType.NOTIFICATION) {
            NotifyGcmMessage.Notification notification = message.notification;
            if (notification == null) {
                Logger.error("NotifyGcmMessage", "Notification must be set");
                throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
            }
            Map<String, NotifyGcmMessage.Notification.Landing> notificationLandings = notification.landing;
            NotifyGcmMessage.requireNotNull(notificationLandings, "LandingMap");
            // Notification landings are merged after in-app ones; because a message has a single
            // type, at most one of the two maps is added.
            landingsMap.putAll(notificationLandings);
            NotifyGcmMessage.Notification.Toast toast = notification.toast;
            NotifyGcmMessage.requireNotNull(toast, "Toast");
            if (!TextUtils.isEmpty(toast.big_image_url))
                trees.add(toast.big_image_url);
            // The icon falls back to the big image when icon_url is empty, so with only
            // big_image_url set to "a.png" the list gets "a.png" twice.
            if (!TextUtils.isEmpty(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url))
                trees.add(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url);
        }
        // Each landing is handled in its own try, so a broken entry is logged by its key and the
        // remaining entries are still scanned.
        for (Map.Entry<String, NotifyGcmMessage.Notification.Landing> entry : landingsMap.entrySet()) {
            try {
                NotifyGcmMessage.Notification.Landing landing = entry.getValue();
                if (landing == null) continue;
                NotifyGcmMessage.Notification.Landing.Activity activity = landing.activity;
                if (landing.type == NotifyGcmMessage.Notification.Landing.LandingType.ACTIVITY) {
                    NotifyGcmMessage.requireNotNull(activity, "Activity");
                }
                // Only landings with an activity can carry a template; all others are skipped.
                if (activity == null) continue;
                NotifyGcmMessage.Notification.Landing.Template template = activity.template;
                NotifyGcmMessage.requireNotNull(template, "Template");
                if (template == null) continue;
                if (!TextUtils.isEmpty(template.image_url))
                    trees.add(template.image_url);
                if (!TextUtils.isEmpty(template.top_image_url))
                    trees.add(template.top_image_url);
            } catch (Exception e) {
                Logger.errorFormat("NotifyLogicState", e, "Failed get landing urls: %s", entry.getKey());
            }
        }
        return trees;
    }
}
