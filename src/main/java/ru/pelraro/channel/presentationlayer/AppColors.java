package ru.pelraro.channel.presentationlayer;

import ru.pelraro.channel.presentationlayer.R;

/**
 * Holds colour ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class AppColors {
    public static final int black = R.color.black;
    public static final int night_rider = R.color.night_rider;
    public static final int player_ad_color = R.color.player_ad_color;
    public static final int white = R.color.white;
}
