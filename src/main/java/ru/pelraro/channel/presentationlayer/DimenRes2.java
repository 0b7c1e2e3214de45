package ru.pelraro.channel.presentationlayer;

import ru.pelraro.channel.presentationlayer.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class DimenRes2 {
    public static final int player_in_app_pip_peek = R.dimen.player_in_app_pip_peek;
    public static final int player_landscape_radius = R.dimen.player_landscape_radius;
}
