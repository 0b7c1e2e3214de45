/*
 * Base for the library's notifications. build() creates a NotificationCompat.Builder on the
 * channel from getChannelId(), lets customizeBuilder apply ongoing, priority, sound, vibration,
 * LED and timeout from the overridable getters, and returns the result. createChannel,
 * createChannelGroup, getNotificationKey and getNotificationId are read by NotificationBarManager,
 * not by build().
 */
package ru.pelraro.notify.core.ui.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

/**
 * A notification the library shows: subclasses give the channel, the content and the options;
 * build() makes the system notification from them.
 */
public abstract class BaseNotification {

    protected final Context context;

    protected BaseNotification(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public abstract NotificationId getNotificationId();

    /** The tag the notification is shown (and cancelled) under. */
    @NonNull
    public abstract String getNotificationKey();

    @NonNull
    public abstract String getChannelId();

    /** How long the notification stays, in ms; null for no limit. */
    @Nullable
    public abstract Long getTimeout();

    @Nullable
    protected NotificationChannel createChannel() {
        return null;
    }

    @Nullable
    protected NotificationChannelGroup createChannelGroup() {
        return null;
    }

    protected int getLedColor() {
        return 0;
    }

    @Nullable
    protected Uri getSound() {
        return null;
    }

    protected boolean isLedEnabled() {
        return false;
    }

    protected boolean isSoundEnabled() {
        return true;
    }

    protected boolean isVibrationEnabled() {
        return true;
    }

    public boolean isOngoing() {
        return false;
    }

    public boolean isLowPriority() {
        return false;
    }

    public boolean isSilent() {
        return false;
    }

    /** Sets the common options; subclasses add their content after calling this. */
    protected void customizeBuilder(NotificationCompat.Builder builder) {
        // An ongoing notification is never auto-cancelled on tap; priority is HIGH unless
        // isLowPriority().
        builder.setOngoing(isOngoing())
                .setAutoCancel(!isOngoing())
                .setPriority(isLowPriority() ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_HIGH);
        int defaults = 0;
        // A silent notification gets no sound or vibration defaults and alerts only once.
        // Otherwise a custom sound is set directly, and only its absence adds DEFAULT_SOUND: with
        // no overrides, defaults ends as DEFAULT_SOUND | DEFAULT_VIBRATE.
        if (!isSilent()) {
            if (isSoundEnabled()) {
                final Uri sound = getSound();
                if (sound != null) {
                    builder.setSound(sound);
                } else {
                    defaults |= Notification.DEFAULT_SOUND;
                }
            }
            if (isVibrationEnabled()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        } else {
            builder.setOnlyAlertOnce(true);
        }
        if (isLedEnabled()) {
            // The LED blinks 1000 ms on and 1000 ms off in the color from getLedColor().
            builder.setLights(getLedColor(), 1000, 1000);
        }
        builder.setDefaults(defaults);
        final Long timeout = getTimeout();
        // A zero or negative timeout is ignored, like null.
        if (timeout != null && timeout > 0) {
            builder.setTimeoutAfter(timeout);
        }
    }

    @NonNull
    public Notification build() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId());
        // A subclass that overrides customizeBuilder runs inside this call, before
        // builder.build().
        customizeBuilder(builder);
        return builder.build();
    }
}
