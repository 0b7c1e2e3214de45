package app.events;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.notify.core.api.BackgroundAwakeMode;
import ru.pelraro.notify.core.api.NetworkSyncMode;

public class NotificationFactory {

    /**
     * Goes from false to true once and never back; reset() leaves it unchanged.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Volatile so that a thread which sees a non-null value at the unlocked check in getInstance
     * also sees the fully built component.
     */
    private static volatile ApiHandler instance;

    /**
     * When initialize() has not run, this falls back to initializing lazily and logs an error
     * instead of failing. reportDelivery and getAnalytics follow the same rule.
     */
    public static void sync(@NonNull final Context context) {
        if (!initialized.get()) {
            initialize(context);
            ru.pelraro.notify.core.utils.c.b("NotificationFactory", "Libnotify must be initialized with initialize() method before this call");
        }

        ru.pelraro.notify.core.api.r.h(context);
    }

    public static void initialize(@NonNull final Context context) {
        // compareAndSet lets exactly one caller schedule the setup. Every later call only logs and
        // returns.
        if (!initialized.compareAndSet(false, true)) {
            ru.pelraro.notify.core.utils.c.b("NotificationFactory", "initialize() must be called once before any other libnotify method calls");
            return;
        }

        ru.pelraro.notify.core.api.r.a(new Runnable() {
            @Override
            public void run() {
                // The result is dropped; the call only forces getInstance to build the component.
                getInstance(context).getApi();
            }
        });
    }

    public static void reportDelivery(@NonNull Context context, @NonNull String appIntent, @NonNull Map<String, String> gcmData) {
        if (!initialized.get()) {
            initialize(context);
            ru.pelraro.notify.core.utils.c.b("NotificationFactory", "Libnotify must be initialized with initialize() method before this call");
        }

        // A failure while recording the property is logged and swallowed, so the delivery below is
        // still passed on.
        try {
            getAnalytics(context).setUserProperty("PushReceivedUnknown", appIntent);
        } catch (Exception e) {
            ru.pelraro.notify.core.utils.c.b("NotificationFactory", e, "Error while send event about deliver message intent");
        }

        ru.pelraro.notify.core.api.r.a(context, appIntent, gcmData);
    }

    public static void reset(@NonNull final Context context) {
        ru.pelraro.notify.core.api.r.c(context);
    }

    /**
     * Provides API interface to collect analytics in specified application
     */
    public static AnalyticsApi getAnalytics(@NonNull Context context) {
        if (!initialized.get()) {
            initialize(context);
            ru.pelraro.notify.core.utils.c.b("NotificationFactory", "Libnotify must be initialized with initialize() method before this call");
        }

        return getInstance(context).getApi();
    }


    public static void setBackgroundAwakeMode(BackgroundAwakeMode mode) {
        ru.pelraro.notify.core.api.r.a().a(mode);
        ru.pelraro.notify.core.api.r.b();
    }

    public static void setNetworkSyncMode(NetworkSyncMode mode) {
        ru.pelraro.notify.core.api.r.a().a(mode);
        ru.pelraro.notify.core.api.r.b();
    }

    private static ApiHandler getInstance(@NonNull Context context) {
        // Double-checked locking: the unlocked read skips the lock once the component exists. The
        // second check inside stops two threads that both saw null from building two components.
        if (instance == null) {
            final Object apiLock = ru.pelraro.notify.core.api.r.class;
            // Locks on the r class object, so any code synchronizing on that class also waits
            // here.
            synchronized (apiLock) {
                if (instance == null) {
                    ru.pelraro.notify.core.api.c coreComponent = ru.pelraro.notify.core.api.r.d(context);
                    ru.pelraro.notify.core.api.h_2 settings = ru.pelraro.notify.core.api.r.a();
                    ContextModule contextModule = new ContextModule(context);
                    // component is assembled by hand; default settings are used when none are given
                    DaggerNotifyComponent.Builder builder = new DaggerNotifyComponent.Builder((byte) 0);
                    f.c.e_2.a(coreComponent);
                    builder.coreComponent = coreComponent;
                    f.c.e_2.a(settings);
                    builder.settings = settings;
                    f.c.e_2.a(contextModule);
                    if (builder.settings == null) {
                        builder.settings = new ru.pelraro.notify.core.api.h_2();
                    }
                    f.c.e_2.a(builder.coreComponent, ru.pelraro.notify.core.api.c.class);
                    instance = new DaggerNotifyComponent(builder.settings, builder.coreComponent, (byte) 0);
                }
            }
        }

        return instance;
    }
}
