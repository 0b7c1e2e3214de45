package ru.pelraro.channel.features.schedule;

import ru.pelraro.channel.features.schedule.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class DimenIds {
    public static final int details_menu_hit_area_delta = R.dimen.details_menu_hit_area_delta;
    public static final int schedule_video_card_radius = R.dimen.schedule_video_card_radius;
    public static final int schedule_video_image_radius = R.dimen.schedule_video_image_radius;
    public static final int schedule_video_image_width = R.dimen.schedule_video_image_width;
}
