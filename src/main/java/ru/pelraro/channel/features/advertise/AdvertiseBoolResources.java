/*
 * Groups integer identifiers for boolean resources as public static constants.
 */
package ru.pelraro.channel.features.advertise;

public final class AdvertiseBoolResources {
    public static final int abc_action_bar_embed_tabs = 2131034112; //boolean
    public static final int abc_allow_stacked_button_bar = 2131034113; //boolean
    public static final int abc_config_actionMenuItemAllCaps = 2131034114; //boolean
    public static final int mailru_code_challenge_enabled = 2131034119; //boolean
    public static final int mtrl_btn_textappearance_all_caps = 2131034120; //boolean
    /**
     * Left blank and set in the static block, so it is not a compile-time constant: other classes
     * read it at run time instead of inlining it.
     */
    public static final int my_target_debug_mode; //boolean

    static {
        my_target_debug_mode = 2131034121;
    }
}
