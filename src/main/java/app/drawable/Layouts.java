package app.drawable;

/**
 * Layout resource ids of the notify views, as the generated R gives them.
 */
public final class Layouts {

    public static final int view_progressbar_with_delay = ru.pelraro.channel.R.layout.view_progressbar_with_delay;
}
