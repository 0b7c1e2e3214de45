package app.notify.lib;

/**
 * Layout resource ids of the notify landing screens, as the generated R gives them.
 */
public final class LayoutIds {

    public static final int new_activity_image_and_text = ru.pelraro.channel.R.layout.new_activity_image_and_text;
}
