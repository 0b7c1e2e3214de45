package ru.pelraro.channel.features.video;

import ru.pelraro.channel.features.video.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class VideoResources {
    public static final int caption_season_info_episode_pattern = R.string.caption_season_info_episode_pattern;
    public static final int caption_video_rate_word_1 = R.string.caption_video_rate_word_1;
    public static final int caption_video_rate_word_2 = R.string.caption_video_rate_word_2;
    public static final int caption_video_rate_word_3 = R.string.caption_video_rate_word_3;
    public static final int caption_video_rate_word_4 = R.string.caption_video_rate_word_4;
    public static final int caption_video_rate_word_5 = R.string.caption_video_rate_word_5;
    public static final int caption_video_rate_word_default = R.string.caption_video_rate_word_default;
}
