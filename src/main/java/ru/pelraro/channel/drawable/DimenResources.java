package ru.pelraro.channel.drawable;

import ru.pelraro.channel.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class DimenResources {
    public static final int playlist_item_width = R.dimen.playlist_item_width;
}
