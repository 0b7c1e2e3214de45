package ru.pelraro.channel.presentationlayer;

/**
 * Holds layout ids as constants, one field per name. The values are the generated R's, so they
 * follow whatever aapt assigns; javac copies them into every class that reads them.
 */
public final class LayoutIds {
    public static final int keyboard_layout = R.layout.keyboard_layout;
    public static final int content_context_dialog = R.layout.content_context_dialog;
    public static final int widget_simple_menu_item = R.layout.widget_simple_menu_item;
}
