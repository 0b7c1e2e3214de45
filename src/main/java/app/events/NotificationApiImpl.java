/*
 * Front end of the analytics API that turns public calls into bus messages and then handles those
 * messages against lazily resolved storage. Public methods validate the key, pack arguments with
 * MessageBusUtils.createMessage and post them through the worker handler's callbacks. flush
 * subscribes this object to eleven message types, and handleMessage unpacks each one by argument
 * position and forwards it to the event storage, the user id storage, the push token provider or
 * an application callback. The constructor enqueues the object as a TaskBatch, and getPendingTasks
 * lists the lazy components it holds.
 */
package app.events;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.inapp.PushComponent;
import dagger.Lazy;
import ru.pelraro.libnotify.gcm.NotifyGcmListener;
import ru.pelraro.libnotify.storage.eventsdb.EventsDao;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.libnotify.utils.tracking.ActivityTracker;
import ru.pelraro.notify.core.api.ApiClient;
import ru.pelraro.notify.core.api.CoreWorkerHandler;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.api.Refreshable;
import ru.pelraro.notify.core.api.ServiceListBuilder;
import ru.pelraro.notify.core.api.TaskBatch;
import ru.pelraro.notify.core.gcm.GcmTokenProvider;
import ru.pelraro.notify.core.requests.RequestFactory;
import ru.pelraro.notify.core.storage.IntentBroadcaster;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

final class NotificationApiImpl implements AnalyticsApi, TaskBatch, MessageBusListener {

    private final Lazy<RequestFactory> requests;
    private final InternalFactory.RequestListener apiSettings;
    private final MessageBus messageBus;
    private final Lazy<IntentBroadcaster> storage;
    private final Lazy<AppStateSource> pushStorage;
    private final Lazy<EventStorage> eventsStorage;
    private final Lazy<ApiStorage> userIdStorage;
    private final Lazy<GcmTokenProvider> gcmStorage;
    private final Lazy<EventsDao> eventsDb;
    private final Lazy<NotifyGcmListener> libGcm;
    private final Lazy<ApiClient> apiService;
    private final Lazy<PushComponent> permanentEvents;
    private final Lazy<ImageLoader> localStorage;
    private final Lazy<LowMemoryListener> observers;
    private final CoreWorkerHandler handlerProvider;
    /**
     * Only the bus, the worker handler and the settings listener arrive resolved; every other
     * dependency is a dagger Lazy, so nothing behind it is built until a method here calls its
     * get().
     */
    NotificationApiImpl(@NonNull MessageBus messageBus,
                               @NonNull CoreWorkerHandler handlerProvider,
                               @NonNull InternalFactory.RequestListener apiSettings,
                               @NonNull Lazy<IntentBroadcaster> storage,
                               @NonNull Lazy<AppStateSource> pushStorage,
                               @NonNull Lazy<RequestFactory> requests,
                               @NonNull Lazy<EventStorage> eventsStorage,
                               @NonNull Lazy<ApiStorage> userIdStorage,
                               @NonNull Lazy<GcmTokenProvider> gcmStorage,
                               @NonNull Lazy<EventsDao> eventsDb,
                               @NonNull Lazy<NotifyGcmListener> libGcm,
                               @NonNull Lazy<ApiClient> apiService,
                               @NonNull Lazy<PushComponent> permanentEvents,
                               @NonNull Lazy<ImageLoader> localStorage,
                               @NonNull ActivityTracker utils,
                               @NonNull Lazy<LowMemoryListener> observers) {
        this.apiSettings = apiSettings;
        this.storage = storage;
        this.pushStorage = pushStorage;
        this.messageBus = messageBus;
        this.handlerProvider = handlerProvider;
        this.requests = requests;
        this.eventsStorage = eventsStorage;
        this.userIdStorage = userIdStorage;
        this.gcmStorage = gcmStorage;
        this.eventsDb = eventsDb;
        this.libGcm = libGcm;
        this.apiService = apiService;
        this.permanentEvents = permanentEvents;
        this.localStorage = localStorage;
        this.observers = observers;

        // Registration comes last, after every field is assigned, so anything the handler reads
        // through the TaskBatch interface is already in place.
        handlerProvider.enqueueTask(this);
    }

    @Override
    public final String getInstanceId() {
        // Resolves the broadcaster lazily on first call and returns its id.
        return this.storage.get().getId();
    }

    @Override
    public final void logEvent(@NonNull String key) {
        // TextUtils.isEmpty is true for both null and an empty string, so either one throws
        // IllegalArgumentException before any message is posted.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        // Arguments go in the order key, value, attributes, toFile, matching indexes 0 to 3 read
        // by the NOTIFY_API_COLLECT_EVENT case in handleMessage; value and attributes are null
        // here.
        this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_COLLECT_EVENT, key, null, null, false));
    }

    @Deprecated
    @Override
    public final void logEventWithParams(@NonNull String key, @NonNull Bundle args) {
        logEventWithParams(key, args, false);
    }

    @Deprecated
    public final void logEventWithParams(@NonNull String key, @NonNull Bundle args, boolean toFile) {
        // A null or empty bundle degrades to a plain event that carries only the key, like
        // logEvent but with toFile passed through.
        if (args == null || args.isEmpty()) {
            this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_COLLECT_EVENT, key, null, null, toFile));
            return;
        }
        // With one entry the bundle key is appended to the event key: key "screen" and bundle
        // {"_open": 3} give one event "screen_open" with value 3.
        if (args.size() == 1) {
            String suffix = args.keySet().iterator().next();
            Object value = args.get(suffix);
            this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_COLLECT_EVENT, key + suffix, value, null, toFile));
        } else {
            // With several entries each bundle key is prefixed the same way, and all pairs go out
            // as one batch message, which handleMessage stores through saveProperties instead of
            // sendEvent.
            Map<String, Object> batch = new HashMap<String, Object>();
            for (String suffix : args.keySet()) {
                Object value = args.get(suffix);
                batch.put(key + suffix, value);
            }
            this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_COLLECT_EVENT_BATCH, batch, toFile));
        }
    }

    @Override
    public final void setUserProperty(@NonNull String key, @NonNull Object value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        // Posts a COLLECT_EVENT message, not SET_PROPERTY, so the pair takes the same path and
        // level code 0 as logEvent with a value.
        this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_COLLECT_EVENT, key, value, null, false));
    }

    @Override
    public final void flush() {
        // Registers this listener for the eleven message types below; handleMessage has one case
        // for each, and any other type falls through to its default and returns false.
        this.messageBus.subscribe(Arrays.asList(
                BusMessageType.NOTIFY_API_COLLECT_EVENT,
                BusMessageType.NOTIFY_API_COLLECT_EVENT_BATCH,
                BusMessageType.NOTIFY_API_SET_PROPERTY,
                BusMessageType.NOTIFY_API_SET_PROPERTY_BATCH,
                BusMessageType.NOTIFY_API_SET_USER_ID,
                BusMessageType.NOTIFY_API_ALLOW_DEVICE_ID_TRACKING,

                BusMessageType.NOTIFY_API_REQUEST_PUSH_TOKEN,
                BusMessageType.NOTIFY_API_REQUEST_USER_ID,
                BusMessageType.NOTIFY_API_QUERY_PERMANENT_EVENTS,

                BusMessageType.API_INTERNAL_UNHANDLED_EXCEPTION,
                BusMessageType.API_INTERNAL_SILENT_EXCEPTION
        ), this);
    }

    @Override
    public final void putProperty(@NonNull String key, @Nullable Object value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Key must be non null");
        }
        // Uses the three-argument form key, value, toFile, which the NOTIFY_API_SET_PROPERTY case
        // reads at indexes 0, 1 and 2; the value may be null.
        this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_SET_PROPERTY, key, value, false));
    }

    @Override
    public final void setUserId(@Nullable String userId) {
        // A null id is posted as is and passed unchanged to ApiStorage.setUserId, which accepts
        // null.
        this.handlerProvider.getCallbacks().sendMessage(MessageBusUtils.createMessage(BusMessageType.NOTIFY_API_SET_USER_ID, userId));
    }

    @Override
    public final ImageLoader getStorage() {
        return this.localStorage.get();
    }

    @Override
    public final List<Lazy<Refreshable>> getPendingTasks() {
        // Collects eleven lazies for the TaskBatch caller; the instance-id broadcaster held in
        // storage is not among them.
        ServiceListBuilder services = new ServiceListBuilder();
        services.addFactory(this.eventsStorage);
        services.addFactory(this.userIdStorage);
        services.addFactory(this.libGcm);
        services.addFactory(this.gcmStorage);
        services.addFactory(this.eventsDb);
        services.addFactory(this.requests);
        services.addFactory(this.permanentEvents);
        services.addFactory(this.pushStorage);
        services.addFactory(this.apiService);
        services.addFactory(this.localStorage);

        services.addFactory(this.observers);
        return services.getFactories();
    }

    @Override
    public final boolean handleMessage(@NonNull Message message) {
        // Decodes the type, tracing at the extended level only while debug is enabled in the
        // settings listener.
        BusMessageType type = MessageBusUtils.getMessageType(message, "NotificationApi",
                this.apiSettings.isDebugEnabled() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE);
        switch (type) {
            case NOTIFY_API_COLLECT_EVENT: {
                String key = MessageBusUtils.getArg(message, String.class, 0);
                Object value = MessageBusUtils.getArg(message, Object.class, 1);
                Map<String, String> attributes = MessageBusUtils.getArg(message, Map.class, 2);
                // Every sender in this class passes a boolean at index 3, so unboxing to the
                // primitive finds a value for those messages.
                boolean toFile = MessageBusUtils.getArg(message, Boolean.class, 3);

                // toFile adds 4 to the level code: 0 becomes 4 here, and in the property cases 2
                // becomes 6.
                this.eventsStorage.get().sendEvent(key, value, attributes, null, toFile ? 4 : 0);
                return true;
            }

            case NOTIFY_API_SET_PROPERTY: {
                String key = MessageBusUtils.getArg(message, String.class, 0);
                Object value = MessageBusUtils.getArg(message, Object.class, 1);
                boolean toFile = MessageBusUtils.getArg(message, Boolean.class, 2);

                this.eventsStorage.get().sendEvent(key, value, null, null, toFile ? 6 : 2);
                return true;
            }

            case NOTIFY_API_SET_PROPERTY_BATCH: {
                Map<String, Object> batch = MessageBusUtils.getMapArg(message, String.class, Object.class, 0);
                boolean toFile = MessageBusUtils.getArg(message, Boolean.class, 1);

                this.eventsStorage.get().saveProperties(batch, null, toFile ? 6 : 2);
                return true;
            }

            case NOTIFY_API_COLLECT_EVENT_BATCH: {
                Map<String, Object> batch = MessageBusUtils.getMapArg(message, String.class, Object.class, 0);
                boolean toFile = MessageBusUtils.getArg(message, Boolean.class, 1);

                // Unlike the single-event case this writes through saveProperties, with the event
                // codes 0 and 4 rather than the property codes 2 and 6.
                this.eventsStorage.get().saveProperties(batch, null, toFile ? 4 : 0);
                return true;
            }

            case NOTIFY_API_SET_USER_ID: {
                final String userId = MessageBusUtils.getArg(message, String.class);

                this.userIdStorage.get().setUserId(userId);
                return true;
            }

            case NOTIFY_API_ALLOW_DEVICE_ID_TRACKING: {
                final Boolean enabling = MessageBusUtils.getArg(message, Boolean.class);
                this.userIdStorage.get().setDeviceIdTracking(enabling);

                return true;
            }

            case API_INTERNAL_UNHANDLED_EXCEPTION: {
                Pair<Thread, Throwable> pair = MessageBusUtils.getArg(message, Pair.class);
                // Builds the event body from the throwable and its thread; the result is stored
                // under the fixed key UnhandledException with code 5.
                String body = ErrorLogger.formatThrowable(pair.second, pair.first, 500);
                this.eventsStorage.get().sendEvent("UnhandledException", body, null, null, 5);
                return true;
            }

            case API_INTERNAL_SILENT_EXCEPTION: {
                Pair<Thread, Throwable> pair = MessageBusUtils.getArg(message, Pair.class);
                Thread thread = pair.first;
                Throwable throwable = pair.second;

                String label;
                if (throwable != null) {
                    final Throwable cause = throwable.getCause();
                    // The message comes from the outer throwable but the class name from its cause
                    // when one exists: a RuntimeException "boom" caused by an IOException on
                    // thread "main" yields "main: boom (java.io.IOException)".
                    final Throwable root = cause == null ? throwable : cause;
                    label = String.format(Locale.US, "%s (%s)", throwable.getMessage(), root.getClass().getName());
                } else {
                    // A null throwable still produces an event, labelled with this text and, if
                    // present, prefixed with the thread name.
                    label = "Throwable is null";
                }

                if (thread != null) {
                    label = String.format(Locale.US, "%s: %s", thread.getName(), label);
                }

                this.eventsStorage.get().sendEvent("SilentException", label, null, null, 5);
                return true;
            }

            case NOTIFY_API_REQUEST_PUSH_TOKEN: {
                AnalyticsApi.TokenCallback callback = MessageBusUtils.getArg(message, AnalyticsApi.TokenCallback.class);
                // Any Throwable from the push token lookup or the application's callback is caught
                // and logged, so a failing listener does not escape handleMessage, which still
                // reports the message as handled.
                try {
                    callback.onToken(this.gcmStorage.get().getPushToken());
                } catch (Throwable t) {
                    Logger.logException("NotificationApi", "Error in application's push token listener call", t);
                }
                return true;
            }

            case NOTIFY_API_REQUEST_USER_ID: {
                AnalyticsApi.PropertyCallback callback = MessageBusUtils.getArg(message, AnalyticsApi.PropertyCallback.class);
                try {
                    Pair<String, Long> pair = this.userIdStorage.get().getUserIdPair();
                    // With no stored pair the callback gets null for both the id and its time.
                    if (pair == null) {
                        callback.onResult(null, null);
                    } else {
                        callback.onResult(pair.first, pair.second);
                    }
                } catch (Throwable throwable) {
                    Logger.logException("NotificationApi", "Error in application's user id listener call", throwable);
                }
                return true;
            }

            case NOTIFY_API_QUERY_PERMANENT_EVENTS: {
                AnalyticsApi.BundleListCallback callback = MessageBusUtils.getArg(message, AnalyticsApi.BundleListCallback.class);
                // Outside debug mode the callback is answered at once with null; in debug mode
                // events are queried with null for both query arguments, and the reply arrives
                // through PermanentEventsCallback.
                if (!this.apiSettings.isDebugEnabled()) {
                    callback.onEvents(null);
                } else {
                    this.eventsStorage.get().queryEvents(null, null,
                            new PermanentEventsCallback(this, callback));
                }
                return true;
            }

            default: {
                // Unknown types are logged and reported as unhandled by returning false.
                Logger.logFormat("NotificationApi", "message %s is not supported", type);
                return false;
            }
        }
    }
}
