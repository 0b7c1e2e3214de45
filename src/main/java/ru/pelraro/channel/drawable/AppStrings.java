package ru.pelraro.channel.drawable;

import ru.pelraro.channel.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class AppStrings {
    public static final int app_client = R.string.app_client;
    public static final int app_retry = R.string.app_retry;
    public static final int category_animation = R.string.category_animation;
    public static final int category_movie = R.string.category_movie;
    public static final int category_music = R.string.category_music;
    public static final int category_news = R.string.category_news;
    public static final int category_other = R.string.category_other;
    public static final int category_series = R.string.category_series;
    public static final int category_sport = R.string.category_sport;
    public static final int category_telecast = R.string.category_telecast;
    public static final int category_trailer = R.string.category_trailer;
    public static final int category_tv_show = R.string.category_tv_show;
    public static final int device_platform = R.string.device_platform;
    public static final int device_type = R.string.device_type;
}
