/*
 * Gives each of ten content categories a pair of colour ids, a base one and a _2 one, plus a
 * single bright_gray. The ten category names are the same ones AppStrings uses for its category
 * captions, so each category caption has its two colours under the same name. Callers read these
 * fields rather than R.color directly.
 */
package ru.pelraro.channel.drawable;

import ru.pelraro.channel.R;

/**
 * Holds colour ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class ColorResources {
    public static final int bright_gray = R.color.bright_gray;
    /**
     * The category colours come in pairs. A new category needs both a base field and a _2 field to
     * match every other category.
     */
    public static final int category_animation = R.color.category_animation;
    public static final int category_animation_2 = R.color.category_animation_2;
    public static final int category_movie = R.color.category_movie;
    public static final int category_movie_2 = R.color.category_movie_2;
    public static final int category_music = R.color.category_music;
    public static final int category_music_2 = R.color.category_music_2;
    public static final int category_news = R.color.category_news;
    public static final int category_news_2 = R.color.category_news_2;
    public static final int category_other = R.color.category_other;
    public static final int category_other_2 = R.color.category_other_2;
    public static final int category_series = R.color.category_series;
    public static final int category_series_2 = R.color.category_series_2;
    public static final int category_sport = R.color.category_sport;
    public static final int category_sport_2 = R.color.category_sport_2;
    public static final int category_telecast = R.color.category_telecast;
    public static final int category_telecast_2 = R.color.category_telecast_2;
    public static final int category_trailer = R.color.category_trailer;
    public static final int category_trailer_2 = R.color.category_trailer_2;
    public static final int category_tv_show = R.color.category_tv_show;
    public static final int category_tv_show_2 = R.color.category_tv_show_2;
}
