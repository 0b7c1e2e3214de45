package ru.pelraro.channel.drawable;

import ru.pelraro.channel.R;

/**
 * Holds layout ids as constants, one field per name. The values are the generated R's.
 */
public final class AppLayouts {
    public static final int content_discommend_dialog = R.layout.content_discommend_dialog;
    public static final int item_small_card_flat = R.layout.item_small_card_flat;
    public static final int item_gallery_stub = R.layout.item_gallery_stub;
    public static final int item_large_cell_video = R.layout.item_large_cell_video;
    public static final int item_row_stub = R.layout.item_row_stub;
    public static final int item_video_horizontal = R.layout.item_video_horizontal;
    public static final int item_video_row = R.layout.item_video_row;
}
