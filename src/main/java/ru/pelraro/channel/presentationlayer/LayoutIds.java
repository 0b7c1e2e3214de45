package ru.pelraro.channel.presentationlayer;

/**
 * Holds layout ids as constants, one field per name. The values are the generated R's, so they
 * follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class LayoutIds {
    public static final int keyboard_layout = R.layout.keyboard_layout;
}
