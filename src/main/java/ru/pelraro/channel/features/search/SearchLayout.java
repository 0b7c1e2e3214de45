package ru.pelraro.channel.features.search;

/**
 * Holds layout ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class SearchLayout {
    public static final int content_search = R.layout.content_search;
    public static final int item_gallery = R.layout.item_gallery;
    public static final int item_query = R.layout.item_query;
    public static final int item_row_stub = R.layout.item_row_stub;
    public static final int item_search_caption = R.layout.item_search_caption;
    public static final int item_search_person = R.layout.item_search_person;
    public static final int item_search_video = R.layout.item_search_video;
    public static final int item_suggest_video = R.layout.item_suggest_video;
}
