package ru.pelraro.channel.drawable;

import ru.pelraro.channel.R;

/**
 * Holds layout ids as constants, one field per name. The values are the generated R's.
 */
public final class AppLayouts {
    public static final int content_discommend_dialog = R.layout.content_discommend_dialog;
    public static final int item_small_card_flat = R.layout.item_small_card_flat;
}
