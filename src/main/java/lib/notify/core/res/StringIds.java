package lib.notify.core.res;

/**
 * String resource ids of the notify core, as the generated R gives them.
 */
public final class StringIds {

    public static final int libnotify_server_id = ru.pelraro.channel.R.string.libnotify_server_id;

    public static final int libverify_server_id = ru.pelraro.channel.R.string.libverify_server_id;
}
