package ru.pelraro.channel.features.search;

import ru.pelraro.channel.features.search.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class SearchDimensions {
    public static final int account_last_seen_edge_offset = R.dimen.account_last_seen_edge_offset;
    public static final int account_last_seen_horizontal_offset = R.dimen.account_last_seen_horizontal_offset;
    public static final int account_last_seen_vertical_offset = R.dimen.account_last_seen_vertical_offset;
}
