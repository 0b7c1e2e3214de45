/*
 * Handles bus messages for a message whose landing screen is shown, turning user actions into
 * analytics events, follow-up actions and state changes. handleMessage takes the activity_id from
 * the message's Bundle and looks up the landing in the map a subclass supplies through
 * getLandingMap. It then runs the button, open or dismiss actions through the inherited
 * ActionState helpers. Dismissal, closing, render failure and URL clicks end in COMPLETED, while
 * open actions and data requests return null. Each analytics event is keyed by the message id for
 * in-app messages and by extraData, filled from metadata when needed, for all others.
 */
package ru.pelraro.libnotify.logic.state.landed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;
import app.events.EventStorage;

import java.util.Map;

import dagger.Lazy;

import org.json.JSONObject;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.libnotify.storage.GcmMessageCallback;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public abstract class NotifyCommonStateLanded extends ActionState {

    /**
     * Own copies of the analytics and context also passed to the superclass, used here for events
     * and for starting the view intent.
     */
    private Lazy<EventStorage> analytics2;
    private Context context2;

    public NotifyCommonStateLanded(NotifyLogicStateEnum state,
                                   NotifyLogicData data,
                                   Lazy<MessageBus> messageBus,
                                   Lazy<EventStorage> analytics,
                                   RequestFactory requestFactory,
                                   NotifyRequestFactory notifyRequestFactory,
                                   Context context,
                                   Lazy<ApiStorage> featureToggles,
                                   Lazy<ApiClient> networkInfo) {
        super(state, data, messageBus, analytics, requestFactory, notifyRequestFactory, context, featureToggles, networkInfo);
        this.analytics2 = analytics;
        this.context2 = context;
    }

    @Nullable
    @Override
    public NotifyLogicStateEnum handleMessage(@NonNull BusMessageType what, @NonNull Message msg)
            throws NotifyGcmMessage.IllegalContentException {
        Logger.debugFormat("NotifyCommonStateLanded", "handle msg %s (data = %s)", what, msg);
        Map<String, NotifyGcmMessage.Notification.Landing> landingMap;
        NotifyGcmMessage.Notification.Landing.Activity activity;
        Bundle bundle;
        switch (what) {
            case NOTIFY_MANAGER_BUTTON_ACTION: {
                // The first bus argument is the Bundle carrying activity_id and, for buttons,
                // button_index.
                bundle = MessageBusUtils.getArg(msg, Bundle.class);
                String activityId = bundle.getString("activity_id");
                if (!TextUtils.isEmpty(activityId)) {
                    landingMap = getLandingMap();
                    // The id is looked up directly in the landing map and the resulting landing's
                    // type is read at once.
                    NotifyGcmMessage.Notification.Landing landing = landingMap.get(activityId);
                    NotifyGcmMessage.Notification.Landing.LandingType landingType = landing.type;
                    if (landingType == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    if (landingType == NotifyGcmMessage.Notification.Landing.LandingType.ACTIVITY) {
                        activity = landing.activity;
                        NotifyGcmMessage.requireNotNull(activity, "Activity");
                        // button_index defaults to -1, so a missing index fails the range check.
                        // With 3 buttons, only indexes 0 to 2 run a button; a null buttons array
                        // counts as the empty array, so no index matches and the method returns
                        // null.
                        int ind = bundle.getInt("button_index", -1);
                        if (ind >= 0 && ind < (activity.buttons == null ? NotifyGcmMessage.getEmptyButtons() : activity.buttons).length) {
                            NotifyGcmMessage.Notification.Button button = (activity.buttons == null ? NotifyGcmMessage.getEmptyButtons() : activity.buttons)[ind];
                            landingMap = getLandingMap();
                            // The button's landing reference is resolved against a freshly fetched
                            // landing map, and processLanding then decides the new state.
                            NotifyGcmMessage.Notification.Landing landingFromAction = NotifyGcmMessage.Notification.findLanding(button.landing, landingMap);
                            NotifyGcmMessage.requireNotNull(button.landing, "Landing");
                            NotifyLogicStateEnum state = processLanding(landingFromAction);
                            // Button actions run only when the landing yields a state, so a
                            // landing that produces no state change triggers no actions.
                            if (state != null) {
                                processActions(button.actions == null ? NotifyGcmMessage.getEmptyActions() : button.actions);
                            }
                            return state;
                        }
                    }
                }
                return null;
            }
            case NOTIFY_MANAGER_DISMISS_ACTION: {
                String landAct_id;
                bundle = MessageBusUtils.getArg(msg, Bundle.class);
                landAct_id = bundle.getString("activity_id");
                // Any dismiss ends the logic in COMPLETED, even one without an activity id or for
                // a non-activity landing. Only an activity landing sends the event, runs dismiss
                // actions and may open the main screen.
                if (!TextUtils.isEmpty(landAct_id)) {
                    landingMap = getLandingMap();
                    NotifyGcmMessage.Notification.Landing landing = landingMap.get(landAct_id);
                    NotifyGcmMessage.Notification.Landing.LandingType landingType = landing.type;
                    if (landingType == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    if (landingType == NotifyGcmMessage.Notification.Landing.LandingType.ACTIVITY) {
                        activity = landing.activity;
                        NotifyGcmMessage.requireNotNull(activity, "Activity");

                        EventStorage events = analytics2.get();
                        Map<String, String> props = buildStateProps();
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
                        // The dismissal event is sent before the dismiss actions run.
                        events.sendEvent("NotifyMessageDismissed", "ActivityClose", props, messageKey, getSendMode());

                        processActions(activity.dismiss_actions == null ? NotifyGcmMessage.getEmptyActions() : activity.dismiss_actions);
                        landingMap = getLandingMap();
                        // After the actions, the dismiss landing is resolved; only OPEN_MAIN leads
                        // to openMainActivity, and other types just complete.
                        NotifyGcmMessage.Notification.Landing landingFromAction = NotifyGcmMessage.Notification.findLanding(activity.dismiss_landing, landingMap);
                        NotifyGcmMessage.Notification.Landing.LandingType type = landingFromAction.type;
                        if (type == null) {
                            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                        }

                        if (type == NotifyGcmMessage.Notification.Landing.LandingType.OPEN_MAIN) {
                            openMainActivity();
                        }
                    }
                }
                return NotifyLogicStateEnum.COMPLETED;
            }
            case NOTIFY_MANAGER_OPEN_ACTION: {
                bundle = MessageBusUtils.getArg(msg, Bundle.class);
                String landAct_id = bundle.getString("activity_id");
                if (!TextUtils.isEmpty(landAct_id)) {
                    landingMap = getLandingMap();
                    NotifyGcmMessage.Notification.Landing landing = landingMap.get(landAct_id);
                    NotifyGcmMessage.Notification.Landing.LandingType landingType = landing.type;
                    if (landingType == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    if (landingType == NotifyGcmMessage.Notification.Landing.LandingType.ACTIVITY) {
                        activity = landing.activity;
                        NotifyGcmMessage.requireNotNull(activity, "Activity");
                        // Opening runs the activity's open actions but returns null, leaving the
                        // state unchanged.
                        processActions(activity.open_actions == null ? NotifyGcmMessage.getEmptyActions() : activity.open_actions);
                    }
                }
                return null;
            }
            case NOTIFY_MANAGER_LANDING_CLOSED: {
                // A closed landing is handled by onActivityHidden, which subclasses may override.
                return onActivityHidden();
            }
            case NOTIFY_MANAGER_LANDING_RENDER_FAILED: {
                EventStorage events = analytics2.get();
                Map<String, String> props = buildStateProps();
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
                // A render failure is reported and the logic completes without running any
                // actions.
                events.sendEvent("NotifyMessageErrorType", "LandingRenderError", props, messageKey, getSendMode());
                return NotifyLogicStateEnum.COMPLETED;
            }
            case NOTIFY_MANAGER_URL_CLICK_ACTION: {
                MessageBusUtils.getArg(msg, Bundle.class, 0);
                // The URL is read from argument index 1 of the bus message.
                String url = MessageBusUtils.getArg(msg, String.class, 1);
                return openWebLink(url);
            }
            case NOTIFY_MANAGER_REQUEST_DATA: {
                // Answers a data request by passing the current message, with null as the second
                // value, to the callback at argument index 1, without changing state.
                MessageBusUtils.getArg(msg, GcmMessageCallback.class, 1).onMessageReady(data.getMessage(), null);
                return null;
            }
        }
        // Message types not listed here fall through to null.
        return null;
    }

    /**
     * Starts a view intent for the URL and sends a click event; if either step throws, it sends an
     * error event for the URL instead. Both paths complete the logic.
     */
    private NotifyLogicStateEnum openWebLink(@NonNull final String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context2.startActivity(intent);
            EventStorage events = analytics2.get();
            Map<String, String> props = buildStateProps();
            NotifyGcmMessage message = data.getMessage();
            String messageKey;
            if (message.type == NotifyGcmMessage.MessageType.INAPP) {
                messageKey = message.getMessageId();
            } else {
                if (message.extraData == null && message.metadata != null) {
                    message.extraData = message.metadata.toString();
                }
                messageKey = message.extraData;
            }
            events.sendEvent("NotifyMessageContentUrlClicked", url, props, messageKey, getSendMode());
        } catch (Throwable e) {
            // Catching Throwable also covers an ActivityNotFoundException when no app can handle
            // the URL.
            Logger.exception("NotifyCommonStateLanded", "Failed to open web link", e);
            EventStorage events = analytics2.get();
            Map<String, String> props = buildStateProps();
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
            events.sendEvent("NotifyMessageContentUrlError", url, props, messageKey, getSendMode());
        }
        return NotifyLogicStateEnum.COMPLETED;
    }

    /**
     * Records an ActivityHide dismissal and completes; this is the default reaction to a closed
     * landing.
     */
    protected NotifyLogicStateEnum onActivityHidden() {
        EventStorage events = analytics2.get();
        Map<String, String> props = buildStateProps();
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
        events.sendEvent("NotifyMessageDismissed", "ActivityHide", props, messageKey, getSendMode());
        return NotifyLogicStateEnum.COMPLETED;
    }

    /**
     * Subclasses supply the landing map used to look up activity ids and landing references; it is
     * fetched anew each time one is needed.
     */
    protected abstract Map<String, NotifyGcmMessage.Notification.Landing> getLandingMap() throws NotifyGcmMessage.IllegalContentException;

}
