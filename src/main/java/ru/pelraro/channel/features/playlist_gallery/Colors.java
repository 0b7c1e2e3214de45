package ru.pelraro.channel.features.playlist_gallery;

import ru.pelraro.channel.features.playlist_gallery.R;

/**
 * Holds colour ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class Colors {
    public static final int inactive_category_color = R.color.inactive_category_color;
}
