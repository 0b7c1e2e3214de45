package ru.pelraro.channel.features.tinder;

import ru.pelraro.channel.R;

/**
 * Holds the tinder layouts' ids, one field per name; the values are the generated R's.
 */
public final class LayoutIds {
    public static final int item_tinder = R.layout.item_tinder;
}
