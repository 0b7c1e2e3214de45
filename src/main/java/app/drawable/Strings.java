/*
 * Copies string resource ids from the generated R into constants: the id, name and description of
 * a high and a low notification, an LED colour resource and two tracking switches. Each field only
 * mirrors its R entry.
 */
package app.drawable;

/**
 * String resource ids of the notification channels and tracking switches, as the generated R
 * gives them.
 */
public final class Strings {

    /**
     * This is the same R entry as libnotify_high_notification_id in StringIds, so both constants
     * hold one id.
     */
    public static final int libnotify_high_notification_id = ru.pelraro.channel.R.string.libnotify_high_notification_id;

    public static final int libnotify_high_notification_name = ru.pelraro.channel.R.string.libnotify_high_notification_name;

    public static final int libnotify_high_notification_description = ru.pelraro.channel.R.string.libnotify_high_notification_description;

    public static final int libnotify_low_notification_id = ru.pelraro.channel.R.string.libnotify_low_notification_id;

    public static final int libnotify_low_notification_name = ru.pelraro.channel.R.string.libnotify_low_notification_name;

    public static final int libnotify_low_notification_description = ru.pelraro.channel.R.string.libnotify_low_notification_description;

    public static final int libnotify_resource_led_color_id = ru.pelraro.channel.R.string.libnotify_resource_led_color_id;

    public static final int libnotify_tracking_activity = ru.pelraro.channel.R.string.libnotify_tracking_activity;

    public static final int libnotify_tracking_fragment = ru.pelraro.channel.R.string.libnotify_tracking_fragment;
}
