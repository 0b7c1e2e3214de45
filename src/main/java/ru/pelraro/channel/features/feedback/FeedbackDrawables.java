package ru.pelraro.channel.features.feedback;

/**
 * The two drawables the upload notification uses, with the numbers DrawableIds pins for them.
 */
public final class FeedbackDrawables {
    public static final int ic_launcher_foreground = DrawableIds.ic_launcher_foreground;
    public static final int img_unblock = DrawableIds.img_unblock;
}
