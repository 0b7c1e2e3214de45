/*
 * Re-exports the generated R's string resource ids for the low and high notification ids, the
 * sound, the icon and the colour resource as constants of this package, each mirroring its R
 * entry.
 */
package app.drawable;

/**
 * String resource ids of the notification settings, as the generated R gives them.
 */
public final class StringIds {

    public static final int libnotify_low_notification_id = ru.pelraro.channel.R.string.libnotify_low_notification_id;

    public static final int libnotify_high_notification_id = ru.pelraro.channel.R.string.libnotify_high_notification_id;

    public static final int libnotify_resource_sound = ru.pelraro.channel.R.string.libnotify_resource_sound;

    public static final int libnotify_resource_icon_id = ru.pelraro.channel.R.string.libnotify_resource_icon_id;

    public static final int libnotify_resource_color_id = ru.pelraro.channel.R.string.libnotify_resource_color_id;
}
