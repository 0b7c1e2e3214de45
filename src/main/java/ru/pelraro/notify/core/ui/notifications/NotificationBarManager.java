/*
 * Shows a BaseNotification through NotificationManagerCompat after checking that the user allows
 * notifications. On API 26+ it first makes sure the app's channels and the notification's own
 * group and channel exist. Notifications are posted with their key as tag and the ordinal of their
 * NotificationId as id, and cancel removes them by key.
 */
package ru.pelraro.notify.core.ui.notifications;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Shows and cancels the library's notifications in the status bar. When the user blocked the
 * app's notifications, nothing is shown and NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER is posted.
 */
public final class NotificationBarManager {

    private final Context context;
    private final MessageBus messageBus;
    private final NotificationChannelSettings channels;

    NotificationBarManager(@NonNull Context context, @NonNull MessageBus messageBus,
                         @NonNull NotificationChannelSettings channels) {
        this.context = context;
        this.messageBus = messageBus;
        this.channels = channels;
    }

    public void show(@NonNull BaseNotification notification) {
        final NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        // The blocked case is reported on the bus with the notification key, and nothing reaches
        // the system.
        if (!compat.areNotificationsEnabled()) {
            Logger.warn("NotificationManager", "Notifications are blocked, %s not shown", notification.getNotificationKey());
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER,
                    notification.getNotificationKey()));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels are created at every show, before notify, because on API 26+ a notification
            // posted to a channel that doesn't exist is not shown.
            channels.createChannels(context, manager);
            final NotificationChannelGroup group = notification.createChannelGroup();
            // The group is made before the channel, which may name it as its group.
            if (group != null) {
                manager.createNotificationChannelGroup(group);
            }
            final NotificationChannel channel = notification.createChannel();
            if (channel != null) {
                manager.createNotificationChannel(channel);
            }
        }
        compat.notify(notification.getNotificationKey(), notification.getNotificationId().ordinal(), notification.build());
    }

    public void cancel(@NonNull String key) {
        // Cancels only the notification with this tag and the CONTENT id, so one shown under
        // another NotificationId stays.
        NotificationManagerCompat.from(context).cancel(key, NotificationId.CONTENT.ordinal());
    }
}
