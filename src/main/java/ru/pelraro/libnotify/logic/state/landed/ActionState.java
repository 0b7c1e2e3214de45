/*
 * Turns a received notification's landing and its non-visual actions into Android side effects and
 * returns the next logic state. The landing type picks one handler. Deep and web links start
 * activities through the held context, a dismiss is only recorded, and an open-main landing
 * launches the app's launcher activity. Webview and activity landings just return LANDED. Every
 * success or failure is reported through the lazily resolved event storage, together with the
 * state properties, the metadata string and the send mode. Actions are walked in array order; each
 * one either submits a callback request built by the URL factory or records a named event.
 */
package ru.pelraro.libnotify.logic.state.landed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.events.ApiStorage;
import app.events.EventStorage;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateBase;
import ru.pelraro.libnotify.logic.state.NotifyLogicStateEnum;
import ru.pelraro.libnotify.logic.storage.NotifyLogicData;
import ru.pelraro.libnotify.requests.NotifyRequestFactory;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.MessageBus;

/**
 * Both processing methods and openMainActivity are protected final, so subclasses can reuse them
 * but cannot change them.
 */
public abstract class ActionState extends NotifyLogicStateBase {
    /**
     * Used both to start activities and to query the package manager. Every intent started from it
     * sets FLAG_ACTIVITY_NEW_TASK, which lets startActivity run from a context that is not an
     * activity.
     */
    private Context context;
    /**
     * Resolved with get() at each report, so the event storage is not created until the first
     * event is sent.
     */
    private dagger.Lazy<EventStorage> analytics;
    /**
     * Runs the callback requests that urlBuilder creates for CALLBACK actions.
     */
    private RequestFactory requestSender;
    private NotifyRequestFactory urlBuilder;

    static final String LOG_TAG = "NotifyCommonStateUI";

    public ActionState(
            NotifyLogicStateEnum state,
            NotifyLogicData data,
            dagger.Lazy<MessageBus> messageBus,
            dagger.Lazy<EventStorage> analytics,
            RequestFactory requestSender,
            NotifyRequestFactory urlBuilder,
            Context context,
            dagger.Lazy<ApiStorage> apiStorage,
            dagger.Lazy<ApiClient> apiClient) {
        super(state, data, messageBus, apiStorage, apiClient);
        this.analytics = analytics;
        this.requestSender = requestSender;
        this.urlBuilder = urlBuilder;
        this.context = context;
    }

    protected final NotifyLogicStateEnum processLanding(
            @NonNull NotifyGcmMessage.Notification.Landing landing) throws NotifyGcmMessage.IllegalContentException {
        // A null type counts as malformed content and is thrown to the caller, not reported as an
        // event.
        NotifyGcmMessage.Notification.Landing.LandingType type = landing.type;
        if (type == null) {
            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
        }
        // The DEEPLINK, WEBLINK and OPEN_MAIN handlers catch their own failures and return
        // COMPLETED. Only a null or unmatched type makes this method throw.
        switch (type) {
            case DEEPLINK:
                return openDeepLink(landing);
            case WEBVIEW:
                // No activity is started here; the logic moves to LANDED instead of COMPLETED.
                return NotifyLogicStateEnum.LANDED;
            case WEBLINK:
                return openWebLink(landing);
            case ACTIVITY:
                return NotifyLogicStateEnum.LANDED;
            case DISMISS:
                // Just track event
                this.analytics.get().sendEvent(
                        "NotifyMessageDismissed",
                        "ActivityClose",
                        this.buildStateProps(),
                        this.getMessageMetadata(),
                        this.getSendMode());
                // A dismiss ends the message's logic after only recording the event.
                return NotifyLogicStateEnum.COMPLETED;
            case OPEN_MAIN:
                return openMainActivity();
        }
        // Reached only by a type that no case matches. It is reported as an illegal argument, not
        // as a content error.
        throw new IllegalArgumentException(
                "Type is not supported: " + landing.type);
    }

    protected final NotifyLogicStateEnum processActions(
            @NonNull NotifyGcmMessage.Notification.Action[] actions) throws NotifyGcmMessage.IllegalContentException {
        // An empty array logs a count of 0 and runs no action.
        Logger.logFormat(LOG_TAG, "Process non visualized actions (count = %d)", actions.length);
        NotifyLogicStateEnum result = null;
        for (NotifyGcmMessage.Notification.Action action : actions) {
            NotifyGcmMessage.Notification.Action.ActionType type = action.type;
            // A null action type ends the loop by throwing, so later actions in the array are not
            // run.
            if (type == null) {
                throw new NotifyGcmMessage.IllegalContentException("ActionType cannot be null!");
            }
            switch (type) {
                case CALLBACK:
                    // Any failure in checking the name, building the request or submitting it is
                    // caught. It is reported as a ContentFormatError event and logged, and the
                    // loop then moves on to the next action.
                    try {
                        String name = action.name;
                        NotifyGcmMessage.requireNonEmpty(name, "Name");
                        this.requestSender.submit(
                            this.urlBuilder.createCallbackRequest(name));
                        break;
                    } catch (Throwable e) {
                        this.analytics.get().sendEvent(
                                "NotifyMessageErrorType",
                                "ContentFormatError",
                                this.buildStateProps(),
                                this.getMessageMetadata(),
                                this.getSendMode());
                        String name = action.name;
                        Logger.logErrorFormat(LOG_TAG, e, "failed to execute callback url: %s", name);
                        break;
                    }
                // Unlike CALLBACK, nothing here is inside a try. An exception from the name check
                // or from sendEvent leaves the method and skips the remaining actions.
                case EVENT: {
                    EventStorage events = this.analytics.get();
                    String name = action.name;
                    NotifyGcmMessage.requireNonEmpty(name, "Name");
                    // The action's name becomes the event name and its value is passed as the
                    // event value.
                    events.sendEvent(
                            name,
                            action.value,
                            this.buildStateProps(),
                            this.getMessageMetadata(),
                            this.getSendMode());
                    break;
                }
                // Any other action type aborts the whole loop with IllegalArgumentException.
                default:
                    throw new IllegalArgumentException(
                            "Type is not supported: " + action.type);
            }
        }
        return result;
    }

    @NonNull
    private NotifyLogicStateEnum openWebLink(@NonNull NotifyGcmMessage.Notification.Landing landing) {
        try {
            // With any other type, this throw lands in the catch below and is reported as
            // WebLinkError.
            if (landing.type != NotifyGcmMessage.Notification.Landing.LandingType.WEBLINK) {
                throw new NotifyGcmMessage.IllegalContentException(
                        "No link for type " + landing.type);
            }
            // A missing weblink object or an empty url is handled by the catch like any other
            // failure, and the method still returns COMPLETED.
            NotifyGcmMessage.requireNotNullValue(landing.weblink, "WebLink");
            String url = landing.weblink.url;
            NotifyGcmMessage.requireNonEmpty(url, "LinkUrl");
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            // CLEAR_TOP also clears activities above an existing instance of the target activity
            // in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            // Recorded only after startActivity returns, so a start that throws reports
            // WebLinkError instead.
            this.analytics.get().sendEvent(
                    "NotifyMessageLandingOpened",
                    landing.type,
                    this.buildStateProps(),
                    this.getMessageMetadata(),
                    this.getSendMode());
        } catch (Throwable e) {
            Logger.logException(LOG_TAG, "Failed to open web link", e);
            this.analytics.get().sendEvent(
                    "NotifyMessageErrorType",
                    "WebLinkError",
                    this.buildStateProps(),
                    this.getMessageMetadata(),
                    this.getSendMode());
        }
        return NotifyLogicStateEnum.COMPLETED;
    }

    @NonNull
    private NotifyLogicStateEnum openDeepLink(@NonNull NotifyGcmMessage.Notification.Landing landing) {
        try {
            if (landing.type != NotifyGcmMessage.Notification.Landing.LandingType.DEEPLINK) {
                // A mismatched type is caught below and reported as DeepLinkError.
                throw new NotifyGcmMessage.IllegalContentException("No link for type " + landing.type);
            }
            NotifyGcmMessage.requireNotNullValue(landing.deeplink, "Link");
            String url = landing.deeplink.url;
            NotifyGcmMessage.requireNonEmpty(url, "LinkUrl");
            Uri link = Uri.parse(url);
            Intent deepLink = new Intent(Intent.ACTION_VIEW, link);
            PackageManager manager = this.context.getPackageManager();
            // Query activities for deep link
            List<ResolveInfo> resolves = manager.queryIntentActivities(deepLink, 0);
            List<ActivityInfo> infoList = new ArrayList<>(resolves.size());
            for (ResolveInfo info : resolves) {
                if (info.activityInfo == null) {
                    continue;
                }
                // Mask to only app-local activities
                if (TextUtils.equals(this.context.getPackageName(), info.activityInfo.packageName)) {
                    infoList.add(info.activityInfo);
                }
            }
            Logger.logFormat(LOG_TAG, "Found activities for deep link: %s\n%s", link, infoList);
            boolean opened = false;
            // Tries the local activities in resolve order, launching each by explicit class. The
            // first one whose class loads and starts wins; a failure is only logged before trying
            // the next.
            for (ActivityInfo info : infoList) {
                try {
                    Class<?> activityClass = Class.forName(info.name);
                    Intent localIntent = new Intent(this.context, activityClass);
                    // The explicit intent keeps the link data and the VIEW action, so the target
                    // activity sees the same request as the implicit intent.
                    localIntent.setData(link);
                    localIntent.setAction(Intent.ACTION_VIEW);
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(localIntent);
                    opened = true;
                    Logger.logFormat(LOG_TAG, "Local activity %s launched for deep link: %s", info.name, link);
                    break;
                } catch (Throwable e) {
                    Logger.logException(LOG_TAG, "Failed to open deep link with local ", e);
                }
            }
            // Runs when there was no local match or every local launch failed. The implicit intent
            // lets the system pick any handler, and if that start throws, the outer catch reports
            // DeepLinkError.
            if (!opened) {
                deepLink.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(deepLink);
            }
            // Sent whether a local activity or the fallback handled the link.
            this.analytics.get().sendEvent(
                    "NotifyMessageLandingOpened",
                    landing.type,
                    this.buildStateProps(),
                    this.getMessageMetadata(),
                    this.getSendMode());
        } catch (Throwable e) {
            Logger.logException(LOG_TAG, "Failed to open deep link", e);
            this.analytics.get().sendEvent(
                    "NotifyMessageErrorType",
                    "DeepLinkError",
                    this.buildStateProps(),
                    this.getMessageMetadata(),
                    this.getSendMode());
        }
        return NotifyLogicStateEnum.COMPLETED;
    }

    protected final NotifyLogicStateEnum openMainActivity() {
        boolean opened = false;
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // That case only logs, then is reported through the error branch below.
            Intent intent = this.context.getPackageManager()
                    .getLaunchIntentForPackage(this.context.getPackageName());
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
                this.analytics.get().sendEvent(
                        "NotifyMessageLandingOpened",
                        NotifyGcmMessage.Notification.Landing.LandingType.OPEN_MAIN,
                        this.buildStateProps(),
                        this.getMessageMetadata(),
                        this.getSendMode());
                // Set only after the event is sent, so if sendEvent throws, a MainActivityError is
                // also reported even though the activity already started.
                opened = true;
            } else {
                Logger.logError(LOG_TAG, "Failed to find main activity");
            }
        } catch (Throwable e) {
            Logger.logException(LOG_TAG, "Failed to start main activity", e);
        }
        // One error report covers both a missing launch intent and any thrown failure.
        if (!opened) {
            this.analytics.get().sendEvent(
                    "NotifyMessageErrorType",
                    "MainActivityError",
                    this.buildStateProps(),
                    this.getMessageMetadata(),
                    this.getSendMode());
        }
        return NotifyLogicStateEnum.COMPLETED;
    }

    // In-app messages build their metadata; others cache the JSON metadata as a string
    private String getMessageMetadata() {
        NotifyGcmMessage message = this.data.getMessage();
        // In-app messages use their message id as the metadata string.
        if (message.type == NotifyGcmMessage.MessageType.INAPP) {
            return message.getMessageId();
        }
        // The cached string is stored on the message held by the shared logic data, so later calls
        // reuse it. An extraData that is already set wins over metadata, and when both are null
        // the method returns null.
        if (message.extraData == null && message.metadata != null) {
            message.extraData = message.metadata.toString();
        }
        return message.extraData;
    }
}
