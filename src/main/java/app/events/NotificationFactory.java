/*
 * Static entry points that start the library once and hand out one shared analytics API.
 * initialize() sets a flag and queues a task that builds the API. The other entry points call
 * initialize() themselves if it has not run, log an error and then carry on. getInstance()
 * assembles the single NotifyComponent under a lock and keeps it in a volatile field, so every
 * caller shares it.
 */
package app.events;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.notify.core.api.BackgroundAwakeMode;
import ru.pelraro.notify.core.api.NetworkSyncMode;

public class NotificationFactory {

    /**
     * Set by the first initialize() call; later calls find it set and only log.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built component published by
     * another thread.
     */
    private static volatile ApiHandler instance;

    public static void sync(@NonNull final Context context) {
        if (!initialized.get()) {
            initialize(context);
            ru.pelraro.notify.core.utils.Logger.error("NotificationFactory", "Libnotify must be initialized with initialize() method before this call");
        }

        ru.pelraro.notify.core.api.NotifyApi.initializeAsync(context);
    }

    public static void initialize(@NonNull final Context context) {
        // compareAndSet lets exactly one caller through even when threads race; the rest log and
        // return without queuing another task.
        if (!initialized.compareAndSet(false, true)) {
            ru.pelraro.notify.core.utils.Logger.error("NotificationFactory", "initialize() must be called once before any other libnotify method calls");
            return;
        }

        ru.pelraro.notify.core.api.NotifyApi.addPendingTask(new Runnable() {
            @Override
            public void run() {
                getInstance(context).getApi();
            }
        });
    }

    public static void reportDelivery(@NonNull Context context, @NonNull String appIntent, @NonNull Map<String, String> gcmData) {
        if (!initialized.get()) {
            initialize(context);
            ru.pelraro.notify.core.utils.Logger.error("NotificationFactory", "Libnotify must be initialized with initialize() method before this call");
        }

        // A failure while recording the PushReceivedUnknown property is logged and does not stop
        // the message from reaching processGcmMessage.
        try {
            getAnalytics(context).setUserProperty("PushReceivedUnknown", appIntent);
        } catch (Exception e) {
            ru.pelraro.notify.core.utils.Logger.error("NotificationFactory", e, "Error while send event about deliver message intent");
        }

        ru.pelraro.notify.core.api.NotifyApi.processGcmMessage(context, appIntent, gcmData);
    }

    public static void reset(@NonNull final Context context) {
        ru.pelraro.notify.core.api.NotifyApi.reset(context);
    }

    /**
     * Provides API interface to collect analytics in specified application
     */
    public static AnalyticsApi getAnalytics(@NonNull Context context) {
        if (!initialized.get()) {
            initialize(context);
            ru.pelraro.notify.core.utils.Logger.error("NotificationFactory", "Libnotify must be initialized with initialize() method before this call");
        }

        return getInstance(context).getApi();
    }


    public static void setBackgroundAwakeMode(BackgroundAwakeMode mode) {
        ru.pelraro.notify.core.api.NotifyApi.getFactory().setBackgroundAwakeMode(mode);
    }

    public static void setNetworkSyncMode(NetworkSyncMode mode) {
        ru.pelraro.notify.core.api.NotifyApi.getFactory().setNetworkSyncMode(mode);
    }

    private static ApiHandler getInstance(@NonNull Context context) {
        // Double-checked locking: the outer test skips the lock once the component is built, and
        // the inner test stops two threads from both building one.
        if (instance == null) {
            // Locks the NotifyApi class object, the same monitor that static synchronized methods
            // of that class use.
            final Object apiLock = ru.pelraro.notify.core.api.NotifyApi.class;
            synchronized (apiLock) {
                if (instance == null) {
                    ru.pelraro.notify.core.api.CoreComponent coreComponent = ru.pelraro.notify.core.api.NotifyApi.getComponent(context);
                    ru.pelraro.notify.core.api.InternalFactory settings = ru.pelraro.notify.core.api.NotifyApi.getFactory();
                    ContextModule contextModule = new ContextModule(context);
                    // component is assembled by hand; default settings are used when none are given
                    NotifyComponent.Builder builder = new NotifyComponent.Builder((byte) 0);
                    // A null core component or factory fails these checks before anything is
                    // built.
                    dagger.internal.Preconditions.checkNotNull(coreComponent);
                    builder.apiComponent = coreComponent;
                    dagger.internal.Preconditions.checkNotNull(settings);
                    builder.apiModule = settings;
                    dagger.internal.Preconditions.checkNotNull(contextModule);
                    if (builder.apiModule == null) {
                        builder.apiModule = new ru.pelraro.notify.core.api.InternalFactory();
                    }
                    dagger.internal.Preconditions.checkBuilderRequirement(builder.apiComponent, ru.pelraro.notify.core.api.CoreComponent.class);
                    // The finished component is the ApiHandler whose getApi() supplies the
                    // AnalyticsApi.
                    instance = new NotifyComponent(builder.apiModule, builder.apiComponent, (byte) 0);
                }
            }
        }

        return instance;
    }
}
