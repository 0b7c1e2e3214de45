package ru.pelraro.channel.features.pincode;

import ru.pelraro.channel.features.pincode.R;

/**
 * Holds layout ids as constants, one field per name. The values are the generated R's,
 * so they follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class PinCodeLayouts {
    public static final int content_captcha_math_dialog = R.layout.content_captcha_math_dialog;
    public static final int content_pincode_reset_dialog = R.layout.content_pincode_reset_dialog;
}
