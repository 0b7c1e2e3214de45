package ru.pelraro.channel.features.schedule;

import ru.pelraro.channel.features.schedule.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class StringIds {
    public static final int schedule_video_more_pattern = R.string.schedule_video_more_pattern;
}
