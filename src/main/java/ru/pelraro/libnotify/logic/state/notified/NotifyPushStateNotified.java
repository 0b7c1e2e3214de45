/*
 * Runs a push message through its NOTIFIED state. On entry it checks whether the ttl has expired,
 * then shows or restores the content notification, depending on the previous state and feature
 * toggles. Afterwards it turns open, button, dismiss and blocked events from the message bus into
 * the next state. Showing goes through showNotification, which first asks the image loader about
 * content, then checks the required application state and its minimal duration, and only then
 * hands a ContentNotification to the notification bar manager. Rejections, errors, restores,
 * dismissals and ttl expiry are reported as analytics events, while the shared NotifyPushLogicData
 * carries the notifiedOnce flag across calls.
 */
package ru.pelraro.libnotify.logic.state.notified;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.AppSession;
import app.events.AppStateSource;
import app.events.EventStorage;
import app.notification.content.ContentNotification;

import dagger.Lazy;

import java.util.Map;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.helpers.ShowExpiredChecker;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.state.landed.ActionState;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.logic.storage.push.NotifyPushLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.StateCheckResult;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Builds on ActionState, which supplies processLanding, processActions, buildStateProps,
 * getSendMode and the featureToggles used throughout this class.
 */
public class NotifyPushStateNotified extends ActionState {
    /**
     * Holds the ttl expiry check used by nextStateFor, the open action and showNotification; it is
     * built with this state object and the same providers.
     */
    final ShowExpiredChecker stateHelper;
    final Lazy<EventStorage> analyticsProvider;
    final ImageLoader contentStorage;
    /**
     * The same object as the inherited data, cast once so the push-only flags notifiedOnce and
     * ignoreContentDownload can be read and written; passing a data object that is not a
     * NotifyPushLogicData makes the cast throw ClassCastException.
     */
    private final NotifyPushLogicData pushData;
    private final Lazy<NotificationBarManager> notificationManagerProvider;
    private final AppStateSource appStateProvider;
    private final Context appContext;

    /**
     * Lets a caller choose the state enum, while the public constructor fixes it to NOTIFIED. The
     * helper is created after every field is assigned, so the reference to this that it receives
     * already points at a filled object.
     */
    NotifyPushStateNotified(@NonNull NotifyLogicStateEnum state, NotifyLogicData data, Lazy<MessageBus> busProvider, Lazy<ApiStorage> apiStorageProvider, Lazy<EventStorage> analyticsProvider, Lazy<NotificationBarManager> notificationManagerProvider, AppStateSource appStateProvider, Context context, ImageLoader contentStorage, RequestFactory requestFactory, NotifyRequestFactory notifyRequestFactory, Lazy<ApiClient> apiClientProvider) {
        super(state, data, busProvider, analyticsProvider, requestFactory, notifyRequestFactory, context, apiStorageProvider, apiClientProvider);
        this.appStateProvider = appStateProvider;
        this.appContext = context;
        this.contentStorage = contentStorage;
        this.notificationManagerProvider = notificationManagerProvider;
        this.analyticsProvider = analyticsProvider;
        this.pushData = (NotifyPushLogicData) data;
        this.stateHelper = new ShowExpiredChecker(data, apiStorageProvider, analyticsProvider, notificationManagerProvider, this);
    }

    /**
     * Public entry point that always builds the state as NOTIFIED.
     */
    public NotifyPushStateNotified(NotifyLogicData data, Lazy<MessageBus> busProvider, Lazy<ApiStorage> apiStorageProvider, Lazy<EventStorage> analyticsProvider, Lazy<NotificationBarManager> notificationManagerProvider, AppStateSource appStateProvider, Context context, ImageLoader contentStorage, RequestFactory requestFactory, NotifyRequestFactory notifyRequestFactory, Lazy<ApiClient> apiClientProvider) {
        this(NotifyLogicStateEnum.NOTIFIED, data, busProvider, apiStorageProvider, analyticsProvider, notificationManagerProvider, appStateProvider, context, contentStorage, requestFactory, notifyRequestFactory, apiClientProvider);
    }

    /**
     * Called on entry with the state the machine left and returns the next state, where NOTIFIED
     * means stay here. The ttl check comes first so an expired message is not shown or restored.
     */
    @NonNull
    @Override
    public NotifyLogicStateEnum nextStateFor(@Nullable NotifyLogicStateBase prevState) throws NotifyGcmMessage.IllegalContentException {
        // Expired by ttl: report once, and complete unless the expired notification may still be shown
        ShowExpiredChecker helper = stateHelper;
        // A message without ttl never expires here; with a ttl, apiStorage.isInRange decides from
        // issue_time and ttl whether the message is still live.
        NotifyGcmMessage checkedMessage = helper.pushData.getMessage();
        boolean completed = false;
        if (checkedMessage.ttl != null && !helper.apiStorage.get().isInRange(checkedMessage.issue_time, checkedMessage.ttl.longValue())) {
            Logger.info("NotifyPushStateBase", "Notification has been expired by ttl when show notification");
            // ttlExpiredSend keeps the expiry event to at most one per message, even though this
            // check also runs on the open action and in showNotification.
            if (!helper.pushData.ttlExpiredSend) {
                EventStorage analytics = helper.analytics.get();
                NotifyLogicData helperData = helper.pushData;
                // A missing state is stored back as INITIAL before it is reported, so the event
                // always carries a state.
                if (helperData.state == null) {
                    helperData.state = NotifyLogicStateEnum.INITIAL;
                }
                NotifyLogicStateEnum currentState = helperData.state;
                Map<String, String> props = helper.state.buildStateProps();
                NotifyGcmMessage expiredMessage = helper.pushData.getMessage();
                String messageInfo;
                if (expiredMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    messageInfo = expiredMessage.getMessageId();
                } else {
                    // For messages other than INAPP, extraData is filled once from
                    // metadata.toString() and kept on the message, so later events reuse the same
                    // string; an INAPP message reports its id instead.
                    if (expiredMessage.extraData == null && expiredMessage.metadata != null) {
                        expiredMessage.extraData = expiredMessage.metadata.toString();
                    }
                    messageInfo = expiredMessage.extraData;
                }
                analytics.sendEvent("NotifyMessageExpiredTtl", currentState, props, messageInfo, helper.state.getSendMode());
                helper.pushData.ttlExpiredSend = true;
            }
            // When showing expired messages is not allowed, the visible notification is cancelled
            // and the state ends as COMPLETED; otherwise the flow continues to the show logic
            // below.
            if (!helper.isShowExpired()) {
                helper.notificationManager.get().cancel(helper.pushData.getMessageId());
                completed = true;
            }
        }
        // Only the expired-and-not-shown case leaves early; every other path picks a state from
        // prevState.
        if (completed) return NotifyLogicStateEnum.COMPLETED;

        NotifyLogicStateEnum newState;
        // With no previous state, the toast is restored with source Toast if notify_keep_toast is
        // set, and the message is dropped as COMPLETED if it is not.
        if (prevState == null) {
            if (featureToggles.get().hasProperty("notify_keep_toast")) {
                Logger.debug("NotifyPushStateNotified", "Try restore toast notification (toast: %s)", false);
                EventStorage analytics = analyticsProvider.get();
                Map<String, String> props = buildStateProps();
                NotifyGcmMessage gcmMessage = data.getMessage();
                String messageInfo;
                if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    messageInfo = gcmMessage.getMessageId();
                } else {
                    if (gcmMessage.extraData == null && gcmMessage.metadata != null) {
                        gcmMessage.extraData = gcmMessage.metadata.toString();
                    }
                    messageInfo = gcmMessage.extraData;
                }
                analytics.sendEvent("NotifyMessageRestoreStarted", "Toast", props, messageInfo, getSendMode());
                newState = showNotification();
            } else {
                Logger.info("NotifyPushStateNotified", "Toast restore is disabled (drop notification)");
                newState = NotifyLogicStateEnum.COMPLETED;
            }
        } else if (prevState.state == NotifyLogicStateEnum.LANDED) {
            if (featureToggles.get().hasProperty("notify_keep_toast")) {
                Logger.debug("NotifyPushStateNotified", "Try restore toast notification (toast: %s)", true);
                EventStorage analytics = analyticsProvider.get();
                Map<String, String> props = buildStateProps();
                NotifyGcmMessage gcmMessage = data.getMessage();
                String messageInfo;
                if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    messageInfo = gcmMessage.getMessageId();
                } else {
                    if (gcmMessage.extraData == null && gcmMessage.metadata != null) {
                        gcmMessage.extraData = gcmMessage.metadata.toString();
                    }
                    messageInfo = gcmMessage.extraData;
                }
                analytics.sendEvent("NotifyMessageRestoreStarted", "Activity", props, messageInfo, getSendMode());
                newState = showNotification();
            } else {
                Logger.info("NotifyPushStateNotified", "Toast restore is disabled (drop notification)");
                newState = NotifyLogicStateEnum.COMPLETED;
            }
        } else if (prevState.state == NotifyLogicStateEnum.WAITING_FOR_CONTENT || prevState.state == NotifyLogicStateEnum.PRE_SHOW) {
            newState = showNotification();
        } else {
            ErrorLogger.report("NotifyPushStateNotified", new RuntimeException(), "Incorrect prev state %s", prevState);
            if (featureToggles.get().hasProperty("notify_keep_toast")) {
                Logger.debug("NotifyPushStateNotified", "Try restore toast notification (toast: %s)", false);
                EventStorage analytics = analyticsProvider.get();
                Map<String, String> props = buildStateProps();
                NotifyGcmMessage gcmMessage = data.getMessage();
                String messageInfo;
                if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                    messageInfo = gcmMessage.getMessageId();
                } else {
                    if (gcmMessage.extraData == null && gcmMessage.metadata != null) {
                        gcmMessage.extraData = gcmMessage.metadata.toString();
                    }
                    messageInfo = gcmMessage.extraData;
                }
                analytics.sendEvent("NotifyMessageRestoreStarted", "Toast", props, messageInfo, getSendMode());
                newState = showNotification();
            } else {
                Logger.info("NotifyPushStateNotified", "Toast restore is disabled (drop notification)");
                newState = NotifyLogicStateEnum.COMPLETED;
            }
        }
        // showNotification returns null after a successful show, and that null maps to staying in
        // NOTIFIED.
        if (newState != null) {
            return newState;
        }
        return NotifyLogicStateEnum.NOTIFIED;
    }

    /**
     * Maps a bus message to the next state, and types not handled below keep NOTIFIED. An
     * IllegalContentException from malformed content is rethrown as IllegalArgumentException, so
     * callers only see an unchecked exception.
     */
    @Nullable
    @Override
    public NotifyLogicStateEnum handleMessage(@NonNull BusMessageType message, @NonNull Message busMessage) {
        try {
            switch (message) {
                case NOTIFY_MANAGER_OPEN_ACTION: {
                    // Cancelling first removes the bar entry whatever follows, including the
                    // expiry return and the exception paths.
                    notificationManagerProvider.get().cancel(data.getMessageId());

                    // Same once-only expiry report as in nextStateFor; an expired message that may
                    // not be shown ends as COMPLETED instead of opening its landing.
                    ShowExpiredChecker helper = stateHelper;
                    NotifyGcmMessage checkedMessage = helper.pushData.getMessage();
                    boolean completed = false;
                    if (checkedMessage.ttl != null && !helper.apiStorage.get().isInRange(checkedMessage.issue_time, checkedMessage.ttl.longValue())) {
                        Logger.info("NotifyPushStateBase", "Notification has been expired by ttl when show notification");
                        if (!helper.pushData.ttlExpiredSend) {
                            EventStorage analytics = helper.analytics.get();
                            NotifyLogicData helperData = helper.pushData;
                            if (helperData.state == null) {
                                helperData.state = NotifyLogicStateEnum.INITIAL;
                            }
                            NotifyLogicStateEnum currentState = helperData.state;
                            Map<String, String> props = helper.state.buildStateProps();
                            NotifyGcmMessage expiredMessage = helper.pushData.getMessage();
                            String messageInfo;
                            if (expiredMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                                messageInfo = expiredMessage.getMessageId();
                            } else {
                                if (expiredMessage.extraData == null && expiredMessage.metadata != null) {
                                    expiredMessage.extraData = expiredMessage.metadata.toString();
                                }
                                messageInfo = expiredMessage.extraData;
                            }
                            analytics.sendEvent("NotifyMessageExpiredTtl", currentState, props, messageInfo, helper.state.getSendMode());
                            helper.pushData.ttlExpiredSend = true;
                        }
                        if (!helper.isShowExpired()) {
                            helper.notificationManager.get().cancel(helper.pushData.getMessageId());
                            completed = true;
                        }
                    }
                    if (completed) return NotifyLogicStateEnum.COMPLETED;

                    // Content checks: the type must be NOTIFICATION and the notification, toast
                    // and landing map must be present, or IllegalContentException is thrown and
                    // later wrapped.
                    NotifyGcmMessage gcmMessage = data.getMessage();
                    if (gcmMessage.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                        throw new NotifyGcmMessage.IllegalContentException("No notification for type " + gcmMessage.type);
                    }
                    NotifyGcmMessage.Notification notification = gcmMessage.notification;
                    if (notification == null) {
                        Logger.error("NotifyGcmMessage", "Notification must be set");
                        throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                    }
                    NotifyGcmMessage.Notification.Toast toast = notification.toast;
                    NotifyGcmMessage.requireNotNull(toast, "Toast");
                    Map<String, NotifyGcmMessage.Notification.Landing> landingMap = notification.landing;
                    NotifyGcmMessage.requireNotNull(landingMap, "LandingMap");
                    NotifyGcmMessage.Notification.Landing landing = NotifyGcmMessage.Notification.findLanding(toast.landing, landingMap);
                    NotifyGcmMessage.requireNonEmpty(toast.landing, "Landing");

                    // processLanding picks the next state, and the open actions run only when it
                    // differs from the current one. For example, a current NOTIFIED and a result
                    // of LANDED runs them, while a result of NOTIFIED skips them.
                    NotifyLogicStateEnum newState = processLanding(landing);
                    // A null state counts as INITIAL for this comparison and is stored back.
                    if (data.state == null) {
                        data.state = NotifyLogicStateEnum.INITIAL;
                    }
                    if (newState != data.state) {
                        processActions(toast.open_actions == null ? NotifyGcmMessage.getEmptyActions() : toast.open_actions);
                    }
                    return newState;
                }
                case NOTIFY_MANAGER_BUTTON_ACTION: {
                    // The bundle carries button_index, the position of the tapped button in
                    // toast.buttons.
                    Bundle bundle = MessageBusUtils.getArg(busMessage, Bundle.class);

                    notificationManagerProvider.get().cancel(data.getMessageId());

                    NotifyGcmMessage gcmMessage = data.getMessage();
                    if (gcmMessage.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                        throw new NotifyGcmMessage.IllegalContentException("No notification for type " + gcmMessage.type);
                    }
                    NotifyGcmMessage.Notification notification = gcmMessage.notification;
                    if (notification == null) {
                        Logger.error("NotifyGcmMessage", "Notification must be set");
                        throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                    }
                    NotifyGcmMessage.Notification.Toast toast = notification.toast;
                    NotifyGcmMessage.requireNotNull(toast, "Toast");
                    // Missing buttons become an empty array, so any index then falls into the
                    // out-of-range branch.
                    NotifyGcmMessage.Notification.Button[] items = toast.buttons == null ? NotifyGcmMessage.getEmptyButtons() : toast.buttons;
                    // The index is -1 when the key is absent. Anything outside 0 to length-1
                    // leaves the state unchanged without running actions; with two buttons, index
                    // 2 returns the current state, or INITIAL if none is set.
                    int buttonIndex = bundle.getInt("button_index", -1);
                    if (buttonIndex < 0 || buttonIndex >= items.length) {
                        if (data.state == null) {
                            data.state = NotifyLogicStateEnum.INITIAL;
                        }
                        return data.state;
                    }
                    // The button's own landing key, not the toast's, selects the landing.
                    NotifyGcmMessage.Notification.Button button = items[buttonIndex];
                    Map<String, NotifyGcmMessage.Notification.Landing> landingMap = notification.landing;
                    NotifyGcmMessage.requireNotNull(landingMap, "LandingMap");
                    NotifyGcmMessage.Notification.Landing landing = NotifyGcmMessage.Notification.findLanding(button.landing, landingMap);
                    NotifyGcmMessage.requireNonEmpty(button.landing, "Landing");
                    // As with the toast, button actions run only when the landing moves the state.
                    NotifyLogicStateEnum newState = processLanding(landing);
                    if (data.state == null) {
                        data.state = NotifyLogicStateEnum.INITIAL;
                    }
                    if (newState != data.state) {
                        processActions(button.actions == null ? NotifyGcmMessage.getEmptyActions() : button.actions);
                    }
                    return newState;
                }
                case NOTIFY_MANAGER_DISMISS_ACTION: {
                    notificationManagerProvider.get().cancel(data.getMessageId());

                    // The dismiss event is sent before the content checks, so it is reported even
                    // when those checks then throw.
                    EventStorage analytics = analyticsProvider.get();
                    Map<String, String> props = buildStateProps();
                    NotifyGcmMessage dismissedMessage = data.getMessage();
                    String messageInfo;
                    if (dismissedMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                        messageInfo = dismissedMessage.getMessageId();
                    } else {
                        if (dismissedMessage.extraData == null && dismissedMessage.metadata != null) {
                            dismissedMessage.extraData = dismissedMessage.metadata.toString();
                        }
                        messageInfo = dismissedMessage.extraData;
                    }
                    analytics.sendEvent("NotifyMessageDismissed", "Toast", props, messageInfo, getSendMode());

                    NotifyGcmMessage gcmMessage = data.getMessage();
                    if (gcmMessage.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                        throw new NotifyGcmMessage.IllegalContentException("No notification for type " + gcmMessage.type);
                    }
                    NotifyGcmMessage.Notification notification = gcmMessage.notification;
                    if (notification == null) {
                        Logger.error("NotifyGcmMessage", "Notification must be set");
                        throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                    }
                    NotifyGcmMessage.Notification.Toast toast = notification.toast;
                    NotifyGcmMessage.requireNotNull(toast, "Toast");
                    // Dismiss actions run without any state comparison, then the message ends as
                    // COMPLETED.
                    processActions(toast.dismiss_actions == null ? NotifyGcmMessage.getEmptyActions() : toast.dismiss_actions);
                    return NotifyLogicStateEnum.COMPLETED;
                }
                case NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER: {
                    // The user blocked notifications: BlockedByUser is reported and the message
                    // finishes without touching the notification bar.
                    EventStorage analytics = analyticsProvider.get();
                    Map<String, String> props = buildStateProps();
                    NotifyGcmMessage gcmMessage = data.getMessage();
                    String messageInfo;
                    if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                        messageInfo = gcmMessage.getMessageId();
                    } else {
                        if (gcmMessage.extraData == null && gcmMessage.metadata != null) {
                            gcmMessage.extraData = gcmMessage.metadata.toString();
                        }
                        messageInfo = gcmMessage.extraData;
                    }
                    analytics.sendEvent("NotifyMessageErrorType", "BlockedByUser", props, messageInfo, getSendMode());
                    return NotifyLogicStateEnum.COMPLETED;
                }
                // Other message types are ignored and keep the NOTIFIED state.
                default:
                    break;
            }
        } catch (NotifyGcmMessage.IllegalContentException ice) {
            throw new IllegalArgumentException(ice);
        }
        return NotifyLogicStateEnum.NOTIFIED;
    }

    /**
     * Same keep-toast logic as the null-previous-state case in nextStateFor, with source Toast. It
     * returns COMPLETED when notify_keep_toast is off, and otherwise whatever showNotification
     * returns.
     */
    @Nullable
    protected final NotifyLogicStateEnum restoreToast() {
        if (featureToggles.get().hasProperty("notify_keep_toast")) {
            Logger.debug("NotifyPushStateNotified", "Try restore toast notification (toast: %s)", false);
            EventStorage analytics = analyticsProvider.get();
            Map<String, String> props = buildStateProps();
            NotifyGcmMessage gcmMessage = data.getMessage();
            String messageInfo;
            if (gcmMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                messageInfo = gcmMessage.getMessageId();
            } else {
                if (gcmMessage.extraData == null && gcmMessage.metadata != null) {
                    gcmMessage.extraData = gcmMessage.metadata.toString();
                }
                messageInfo = gcmMessage.extraData;
            }
            analytics.sendEvent("NotifyMessageRestoreStarted", "Toast", props, messageInfo, getSendMode());
            return showNotification();
        } else {
            Logger.info("NotifyPushStateNotified", "Toast restore is disabled (drop notification)");
            return NotifyLogicStateEnum.COMPLETED;
        }
    }

    /**
     * Returns null when the notification was shown, INITIAL when content is to be restored, and
     * COMPLETED when the message is rejected, cannot be restored or fails to build. Any Throwable
     * inside is caught and reported as ToastBuildError, including IllegalContentException and the
     * negative-time check.
     */
    @Nullable
    final NotifyLogicStateEnum showNotification() {
        try {
            // The show branch runs when startBatchDownload returns null or ignoreContentDownload
            // is set; a non-null result without that flag goes to the restore branch below.
            if (needsContentDownload()) {
                // The session supplies the foreground flag and startTimeNanos, the base for the
                // minimal state time below.
                AppSession state = appStateProvider.getSession();
                NotifyGcmMessage message = data.getMessage();
                if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                    throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
                }
                NotifyGcmMessage.Notification notification = message.notification;
                if (notification == null) {
                    Logger.error("NotifyGcmMessage", "Notification must be set");
                    throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                }
                // required_application_state must be set; a null value is a content error that
                // ends as ToastBuildError.
                if (notification.required_application_state == null) {
                    throw new NotifyGcmMessage.IllegalContentException("required_application_state (ApplicationState) cannot be null!");
                }
                NotifyGcmMessage.ApplicationState requiredState = notification.required_application_state;
                Logger.debug("NotifyPushStateNotified", "App state is foreground: %s, required state: %s", state.foreground, requiredState);
                StateCheckResult result;
                switch (requiredState) {
                    case FOREGROUND:
                        if (state.foreground) {
                            result = StateCheckResult.OK;
                        } else {
                            result = StateCheckResult.REQUIRED_FOREGROUND;
                        }
                        break;
                    case BACKGROUND:
                        if (state.foreground) {
                            result = StateCheckResult.REQUIRED_BACKGROUND;
                        } else {
                            result = StateCheckResult.OK;
                        }
                        break;
                    case ANY:
                        result = StateCheckResult.OK;
                        break;
                    default:
                        // An ApplicationState value not listed above is rejected as UNKNOWN. That
                        // value's toString() becomes the NotifyMessageRejected reason.
                        result = StateCheckResult.UNKNOWN;
                }
                // The minimal state time is checked only for a required foreground or background state
                if (result == StateCheckResult.OK && requiredState != NotifyGcmMessage.ApplicationState.ANY) {
                    Long requiredStateTime = notification.min_application_state_time;
                    // A negative difference throws here, and the catch below turns it into
                    // ToastBuildError with COMPLETED.
                    long diffNanos = System.nanoTime() - state.startTimeNanos;
                    if (diffNanos < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    // diffMs only feeds the debug log; the check below measures the elapsed time
                    // again.
                    long diffMs = diffNanos / 1000000L;
                    Logger.debug("NotifyPushStateNotified", "App state time: %d, required state time: %d", diffMs, requiredStateTime);
                    if (requiredStateTime != null) {
                        long currentDiffNanos = System.nanoTime() - state.startTimeNanos;
                        if (currentDiffNanos < 0L) {
                            throw new IllegalArgumentException("Diff can't be less than zero");
                        }
                        // The elapsed time must exceed the minimum strictly, after integer
                        // division to milliseconds. With min_application_state_time 5000, an
                        // elapsed 3200 ms gives FOREGROUND_TIME_INVALID (BACKGROUND_TIME_INVALID
                        // for a background rule), exactly 5000 ms also fails, and 5001 ms passes.
                        if (currentDiffNanos / 1000000L <= requiredStateTime) {
                            if (requiredState == NotifyGcmMessage.ApplicationState.BACKGROUND) {
                                result = StateCheckResult.BACKGROUND_TIME_INVALID;
                            } else {
                                result = StateCheckResult.FOREGROUND_TIME_INVALID;
                            }
                        }
                    }
                }
                // Only an OK result shows anything; every other StateCheckResult ends the message.
                if (result == StateCheckResult.OK) {
                    ShowExpiredChecker helper = this.stateHelper;
                    NotifyGcmMessage checkedMessage = helper.pushData.getMessage();
                    // The last constructor flag is true for an expired message that may still be
                    // shown, or for any show after the first, because notifiedOnce records that
                    // one already happened.
                    boolean needNotificationMusic = checkedMessage.ttl != null
                            && !helper.apiStorage.get().isInRange(checkedMessage.issue_time, checkedMessage.ttl.longValue())
                            && this.stateHelper.isShowExpired();
                    notificationManagerProvider.get().show(new ContentNotification(appContext, contentStorage, data.getMessage(), needNotificationMusic || pushData.notifiedOnce));
                    // Set only after show succeeds, so the first display passes false unless the
                    // message has expired.
                    pushData.notifiedOnce = true;
                    return null;
                } else {
                    EventStorage analytics = analyticsProvider.get();
                    // The StateCheckResult name, for example REQUIRED_BACKGROUND, becomes the
                    // rejection reason.
                    String reason = result.toString();
                    Map<String, String> props = buildStateProps();
                    NotifyGcmMessage rejectedMessage = data.getMessage();
                    String messageInfo;
                    if (rejectedMessage.type == NotifyGcmMessage.MessageType.INAPP) {
                        messageInfo = rejectedMessage.getMessageId();
                    } else {
                        if (rejectedMessage.extraData == null && rejectedMessage.metadata != null) {
                            rejectedMessage.extraData = rejectedMessage.metadata.toString();
                        }
                        messageInfo = rejectedMessage.extraData;
                    }
                    analytics.sendEvent("NotifyMessageRejected", reason, props, messageInfo, getSendMode());
                    return NotifyLogicStateEnum.COMPLETED;
                }
            } else {
                // Reached when startBatchDownload gave a result and ignoreContentDownload is not
                // set.
                Logger.info("NotifyPushStateNotified", "No content found to restore notification %s", data.getMessageId());

                // Without notify_restore_content, this case ends the message with a
                // ContentCacheError report.
                if (!featureToggles.get().hasProperty("notify_restore_content")) {
                    EventStorage analytics = analyticsProvider.get();
                    Map<String, String> props = buildStateProps();
                    NotifyGcmMessage message = data.getMessage();
                    String messageInfo;
                    if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                        messageInfo = message.getMessageId();
                    } else {
                        if (message.extraData == null && message.metadata != null) {
                            message.extraData = message.metadata.toString();
                        }
                        messageInfo = message.extraData;
                    }
                    analytics.sendEvent("NotifyMessageErrorType", "ContentCacheError", props, messageInfo, getSendMode());
                    return NotifyLogicStateEnum.COMPLETED;
                }

                // With the toggle on, the restore is reported as Content and INITIAL is returned,
                // so the message goes through its earlier states again.
                EventStorage analytics = analyticsProvider.get();
                Map<String, String> props = buildStateProps();
                NotifyGcmMessage message = data.getMessage();
                String messageInfo;
                if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                    messageInfo = message.getMessageId();
                } else {
                    if (message.extraData == null && message.metadata != null) {
                        message.extraData = message.metadata.toString();
                    }
                    messageInfo = message.extraData;
                }
                analytics.sendEvent("NotifyMessageRestoreStarted", "Content", props, messageInfo, getSendMode());
                return NotifyLogicStateEnum.INITIAL;
            }
        } catch (Throwable e) {
            // Every failure inside the try ends here with a ToastBuildError report and COMPLETED,
            // so this method does not throw for content errors.
            Logger.error("NotifyPushStateNotified", e, "Error while build toast %s", data.getMessageId());
            EventStorage analytics = analyticsProvider.get();
            Map<String, String> props = buildStateProps();
            NotifyGcmMessage message = data.getMessage();
            String messageInfo;
            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                messageInfo = message.getMessageId();
            } else {
                if (message.extraData == null && message.metadata != null) {
                    message.extraData = message.metadata.toString();
                }
                messageInfo = message.extraData;
            }
            analytics.sendEvent("NotifyMessageErrorType", "ToastBuildError", props, messageInfo, getSendMode());
            return NotifyLogicStateEnum.COMPLETED;
        }
    }

    /**
     * startBatchDownload is always called with the collected image urls, even when
     * ignoreContentDownload is set, because it is the left operand of the || and so is evaluated
     * first.
     */
    boolean needsContentDownload() throws NotifyGcmMessage.IllegalContentException {
        return contentStorage.startBatchDownload(collectImageUrls()) == null || pushData.ignoreContentDownload;
    }
}
