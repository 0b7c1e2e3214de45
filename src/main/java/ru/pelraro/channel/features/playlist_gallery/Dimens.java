package ru.pelraro.channel.features.playlist_gallery;

import ru.pelraro.channel.features.playlist_gallery.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class Dimens {
    public static final int playlist_item_image_radius = R.dimen.playlist_item_image_radius;
    public static final int playlist_item_width = R.dimen.playlist_item_width;
}
