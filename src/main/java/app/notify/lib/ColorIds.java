package app.notify.lib;

/**
 * The colours of the landing screens: string resources holding colours (like "#FF000000"), as the
 * generated R gives them.
 */
public final class ColorIds {

    public static final int libnotify_resource_color_id = ru.pelraro.channel.R.string.libnotify_resource_color_id;

    public static final int libnotify_resource_close_color_id = ru.pelraro.channel.R.string.libnotify_resource_close_color_id;

    public static final int libnotify_resource_bg_color_id = ru.pelraro.channel.R.string.libnotify_resource_bg_color_id;

    public static final int libnotify_resource_text_color_id = ru.pelraro.channel.R.string.libnotify_resource_text_color_id;

    public static final int libnotify_resource_button_color_id = ru.pelraro.channel.R.string.libnotify_resource_button_color_id;
}
