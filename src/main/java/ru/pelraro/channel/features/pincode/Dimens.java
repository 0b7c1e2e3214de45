package ru.pelraro.channel.features.pincode;

import ru.pelraro.channel.features.pincode.R;

/**
 * Holds dimension ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class Dimens {
    public static final int pincode_cell_horizontal_margins = R.dimen.pincode_cell_horizontal_margins;
    public static final int pincode_cell_vertical_margins = R.dimen.pincode_cell_vertical_margins;
    public static final int pincode_cell_width = R.dimen.pincode_cell_width;
}
