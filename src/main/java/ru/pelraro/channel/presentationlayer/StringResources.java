package ru.pelraro.channel.presentationlayer;

import ru.pelraro.channel.presentationlayer.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class StringResources {
    public static final int advertise_timer_message_landscape = R.string.advertise_timer_message_landscape;
    public static final int advertise_timer_message_portrait = R.string.advertise_timer_message_portrait;
    public static final int app_retry_more = R.string.app_retry_more;
    public static final int app_seconds_pattern = R.string.app_seconds_pattern;
    public static final int app_seconds_positive_pattern = R.string.app_seconds_positive_pattern;
    public static final int app_stub_message_default = R.string.app_stub_message_default;
    public static final int caption_advertise_cta_install = R.string.caption_advertise_cta_install;
    public static final int caption_advertise_cta_visit = R.string.caption_advertise_cta_visit;
    public static final int caption_video_block = R.string.caption_video_block;
    public static final int caption_video_unblock = R.string.caption_video_unblock;
    public static final int rate_subtitle_default = R.string.rate_subtitle_default;
    public static final int rate_subtitle_dislike = R.string.rate_subtitle_dislike;
    public static final int rate_subtitle_like = R.string.rate_subtitle_like;
    public static final int rate_subtitle_norm = R.string.rate_subtitle_norm;
    public static final int text_video_player_error = R.string.text_video_player_error;
}
