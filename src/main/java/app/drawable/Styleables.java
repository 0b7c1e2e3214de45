package app.drawable;

/**
 * Styleable attributes of the notify views, as the generated R gives them.
 */
public final class Styleables {

    public static final int[] FrameLayoutWithSizeLimit = ru.pelraro.channel.R.styleable.FrameLayoutWithSizeLimit;

    public static final int FrameLayoutWithSizeLimit_maxHeightPercent = ru.pelraro.channel.R.styleable.FrameLayoutWithSizeLimit_maxHeightPercent;
}
