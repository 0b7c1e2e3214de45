package app;

/**
 * String resource ids of the notify application settings, as the generated R gives them.
 */
public final class StringResources {

    public static final int libnotify_application_name = ru.pelraro.channel.R.string.libnotify_application_name;

    public static final int libnotify_application_key = ru.pelraro.channel.R.string.libnotify_application_key;

    public static final int libnotify_application_id = ru.pelraro.channel.R.string.libnotify_application_id;

    public static final int libnotify_application_secret = ru.pelraro.channel.R.string.libnotify_application_secret;

    public static final int notify_api_host = ru.pelraro.channel.R.string.notify_api_host;
}
