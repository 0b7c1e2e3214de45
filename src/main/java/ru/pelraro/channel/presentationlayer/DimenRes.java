package ru.pelraro.channel.presentationlayer;

import ru.pelraro.channel.presentationlayer.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class DimenRes {
    public static final int account_last_seen_edge_offset = R.dimen.account_last_seen_edge_offset;
    public static final int account_last_seen_horizontal_offset = R.dimen.account_last_seen_horizontal_offset;
    public static final int account_last_seen_vertical_offset = R.dimen.account_last_seen_vertical_offset;
    public static final int ring_time_widget_stroke_padding = R.dimen.ring_time_widget_stroke_padding;
    public static final int ring_time_widget_stroke_width = R.dimen.ring_time_widget_stroke_width;
    public static final int ring_time_widget_text_size = R.dimen.ring_time_widget_text_size;
}
