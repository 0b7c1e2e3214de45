package ru.pelraro.channel.features.pincode;

import ru.pelraro.channel.features.pincode.R;

/**
 * Holds string ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class PincodeResetStrings {
    public static final int caption_pincode_child_mode = R.string.caption_pincode_child_mode;
    public static final int caption_pincode_reset_input = R.string.caption_pincode_reset_input;
    public static final int title_pincode_reset = R.string.title_pincode_reset;
    public static final int title_pincode_reset_confirm = R.string.title_pincode_reset_confirm;
}
