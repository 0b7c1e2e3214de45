package ru.pelraro.channel.features.search;

import ru.pelraro.channel.features.search.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class SearchStrings {
    public static final int caption_search_history = R.string.caption_search_history;
    public static final int caption_search_videos = R.string.caption_search_videos;
    public static final int caption_search_videos_popular = R.string.caption_search_videos_popular;
    public static final int text_search_empty = R.string.text_search_empty;
    public static final int text_search_empty_hint = R.string.text_search_empty_hint;
    public static final int text_search_error = R.string.text_search_error;
    public static final int text_search_error_hint = R.string.text_search_error_hint;
    public static final int text_search_retry = R.string.text_search_retry;
}
