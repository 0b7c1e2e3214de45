/*
 * Answers NotificationChannelSettings with string resource ids for a high and a low notification
 * channel, giving an id, a name and a description for each. It also returns the string resource
 * that holds the LED color.
 */
package ru.pelraro.libnotify.utils;

import app.drawable.Strings;

import ru.pelraro.notify.core.ui.notifications.NotificationChannelSettings;

public final class NotificationConfig extends NotificationChannelSettings {
    /**
     * The constructor is package-private, so only code in this package, such as
     * NotificationConfigProvider, can create it.
     */
    NotificationConfig() {}

    @Override
    protected final int getHighNotificationDescription() {
        return Strings.libnotify_high_notification_description;
    }

    @Override
    protected final int getHighNotificationId() {
        return Strings.libnotify_high_notification_id;
    }

    @Override
    protected final int getHighNotificationName() {
        return Strings.libnotify_high_notification_name;
    }

    @Override
    protected final int getLedColorId() {
        return Strings.libnotify_resource_led_color_id;
    }

    @Override
    protected final int getLowNotificationDescription() {
        return Strings.libnotify_low_notification_description;
    }

    @Override
    protected final int getLowNotificationId() {
        return Strings.libnotify_low_notification_id;
    }

    @Override
    protected final int getLowNotificationName() {
        return Strings.libnotify_low_notification_name;
    }
}
