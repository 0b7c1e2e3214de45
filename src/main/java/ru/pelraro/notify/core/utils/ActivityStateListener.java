/*
 * Forwards start and stop events for every activity of the application to one message bus.
 * register() finds the Application behind the given context and attaches a new listener to it.
 * From then on, onActivityStarted and onActivityStopped each post a message carrying the activity,
 * and the other lifecycle callbacks do nothing. Each register call adds another listener, so
 * registering twice posts each event twice.
 */
package ru.pelraro.notify.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Tells the bus when an activity of the application starts or stops
 * (APP_STATE_TRACKER_ACTIVITY_STARTED / STOPPED, with the activity), so that app sessions can be
 * tracked.
 */
public final class ActivityStateListener implements Application.ActivityLifecycleCallbacks {

    private final MessageBus messageBus;

    private ActivityStateListener(@NonNull MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    /**
     * The application context is used, not the given one, because lifecycle callbacks can only be
     * registered on an Application. If the context does not lead to one, only a warning is logged
     * and no events are ever posted.
     */
    public static void register(@NonNull Context context, @NonNull MessageBus messageBus) {
        final Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityStateListener(messageBus));
        } else {
            Logger.warn("ActivityStateListener", "No application to track activities of");
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_ACTIVITY_STARTED, activity));
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        messageBus.post(MessageBusUtils.createMessage(BusMessageType.APP_STATE_TRACKER_ACTIVITY_STOPPED, activity));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
