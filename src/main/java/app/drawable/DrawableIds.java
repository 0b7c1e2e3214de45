/*
 * Defines a flat table of named int constants for drawables, each a literal fixed at compile time,
 * with no methods and no state beyond the values. The values rise strictly in declaration order,
 * so every constant is distinct and any of them can appear together as case labels in one switch.
 * Each field is a static final int set from a literal, so javac copies the number into every class
 * that reads it. An edited value therefore reaches a caller only after that caller is recompiled.
 */
package app.drawable;

/**
 * Only static fields live here and there is no instance state, so nothing is gained by creating an
 * object of this class.
 */
public final class DrawableIds {

    /**
     * The abc_ group runs from 0x7f080011 up to 0x7f080066, mostly in steps of one.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080011;

    public static final int abc_action_bar_item_background_material = 0x7f080012;

    public static final int abc_btn_borderless_material = 0x7f080013;

    public static final int abc_btn_check_material = 0x7f080014;

    /**
     * The constant before this is 0x7f080014 and this one is 0x7f080016, so the values are ordered
     * but not always consecutive; never derive one id from another by adding an offset.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080016;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080017;

    public static final int abc_btn_colored_material = 0x7f080018;

    public static final int abc_btn_default_mtrl_shape = 0x7f080019;

    public static final int abc_btn_radio_material = 0x7f08001a;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001c;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001d;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001e;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001f;

    public static final int abc_cab_background_internal_bg = 0x7f080020;

    public static final int abc_cab_background_top_material = 0x7f080021;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080022;

    public static final int abc_control_background_material = 0x7f080023;

    public static final int abc_dialog_material_background = 0x7f080024;

    public static final int abc_edit_text_material = 0x7f080025;

    public static final int abc_ic_ab_back_material = 0x7f080026;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080027;

    public static final int abc_ic_clear_material = 0x7f080028;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080029;

    public static final int abc_ic_go_search_api_material = 0x7f08002a;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002b;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08002c;

    public static final int abc_ic_menu_overflow_material = 0x7f08002d;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002e;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002f;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080030;

    public static final int abc_ic_search_api_material = 0x7f080031;

    /**
     * The three full-star sizes and then the three half-star sizes take 0x7f080032 through
     * 0x7f080037, in that order.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080032;

    public static final int abc_ic_star_black_36dp = 0x7f080033;

    public static final int abc_ic_star_black_48dp = 0x7f080034;

    public static final int abc_ic_star_half_black_16dp = 0x7f080035;

    public static final int abc_ic_star_half_black_36dp = 0x7f080036;

    public static final int abc_ic_star_half_black_48dp = 0x7f080037;

    public static final int abc_ic_voice_search_api_material = 0x7f080038;

    public static final int abc_item_background_holo_dark = 0x7f080039;

    public static final int abc_item_background_holo_light = 0x7f08003a;

    public static final int abc_list_divider_material = 0x7f08003b;

    public static final int abc_list_divider_mtrl_alpha = 0x7f08003c;

    public static final int abc_list_focused_holo = 0x7f08003d;

    public static final int abc_list_longpressed_holo = 0x7f08003e;

    public static final int abc_list_pressed_holo_dark = 0x7f08003f;

    public static final int abc_list_pressed_holo_light = 0x7f080040;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080041;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f080042;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f080043;

    public static final int abc_list_selector_disabled_holo_light = 0x7f080044;

    public static final int abc_list_selector_holo_dark = 0x7f080045;

    public static final int abc_list_selector_holo_light = 0x7f080046;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080047;

    public static final int abc_popup_background_mtrl_mult = 0x7f080048;

    public static final int abc_ratingbar_indicator_material = 0x7f080049;

    /**
     * The three ratingbar constants are consecutive, 0x7f080049 to 0x7f08004b.
     */
    public static final int abc_ratingbar_material = 0x7f08004a;

    public static final int abc_ratingbar_small_material = 0x7f08004b;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004c;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004d;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004e;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004f;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080050;

    public static final int abc_seekbar_thumb_material = 0x7f080051;

    public static final int abc_seekbar_tick_mark_material = 0x7f080052;

    public static final int abc_seekbar_track_material = 0x7f080053;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f080054;

    public static final int abc_spinner_textfield_background_material = 0x7f080055;

    public static final int abc_switch_thumb_material = 0x7f080056;

    public static final int abc_switch_track_mtrl_alpha = 0x7f080057;

    public static final int abc_tab_indicator_material = 0x7f080058;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080059;

    public static final int abc_text_cursor_material = 0x7f08005a;

    /**
     * The dark and light variants of each text select handle sit in adjacent pairs: left at
     * 0x5b/0x5c, middle at 0x5d/0x5e and right at 0x5f/0x60, all under the 0x7f080000 base.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08005b;

    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08005c;

    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08005d;

    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08005e;

    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005f;

    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080060;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080061;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f080062;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080063;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080064;

    public static final int abc_textfield_search_material = 0x7f080065;

    /**
     * abc_vector_test at 0x7f080066 closes the abc_ block, and the next constant jumps to
     * 0x7f0800bf.
     */
    public static final int abc_vector_test = 0x7f080066;

    public static final int common_full_open_on_phone = 0x7f0800bf;

    /**
     * The common_google_signin_btn constants fill 0x7f0800c0 through 0x7f0800d1 with no gaps. The
     * icon variants come first, then the text variants, and each set runs dark, disabled, light.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f0800c0;

    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800c1;

    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800c2;

    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800c3;

    public static final int common_google_signin_btn_icon_disabled = 0x7f0800c4;

    public static final int common_google_signin_btn_icon_light = 0x7f0800c5;

    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800c6;

    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800c7;

    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800c8;

    public static final int common_google_signin_btn_text_dark = 0x7f0800c9;

    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800ca;

    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800cb;

    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800cc;

    public static final int common_google_signin_btn_text_disabled = 0x7f0800cd;

    public static final int common_google_signin_btn_text_light = 0x7f0800ce;

    public static final int common_google_signin_btn_text_light_focused = 0x7f0800cf;

    public static final int common_google_signin_btn_text_light_normal = 0x7f0800d0;

    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800d1;

    /**
     * The two googleg_ constants are adjacent at 0x7f080102 and 0x7f080103, gray_border follows at
     * 0x7f080104, and ic_arrow_drop_down_black jumps to 0x7f08010b.
     */
    public static final int googleg_disabled_color_18 = 0x7f080102;

    public static final int googleg_standard_color_18 = 0x7f080103;

    public static final int gray_border = 0x7f080104;

    public static final int ic_arrow_drop_down_black = 0x7f08010b;

    public static final int libnotify_button_with_round_corner = 0x7f0801e9;

    /**
     * This value is written in decimal rather than hex. 2131231210 is 0x7f080000 (2131230720) plus
     * 490, which gives 0x7f0801ea, so it slots just after libnotify_button_with_round_corner at
     * 0x7f0801e9.
     */
    public static final int libnotify_close_button = 2131231210;

    /**
     * 2131231211 is one more, 0x7f0801eb, and libnotify_ic_open_in_new follows at 0x7f0801ec, so
     * all four libnotify_ constants are consecutive whatever base they are written in.
     */
    public static final int libnotify_default_icon = 2131231211;

    public static final int libnotify_ic_open_in_new = 0x7f0801ec;

    /**
     * The notification_ constants run consecutively from 0x7f0801f8 to 0x7f080202, and
     * notify_panel_notification_icon_bg takes the next number, 0x7f080203.
     */
    public static final int notification_action_background = 0x7f0801f8;

    public static final int notification_bg = 0x7f0801f9;

    public static final int notification_bg_low = 0x7f0801fa;

    public static final int notification_bg_low_normal = 0x7f0801fb;

    public static final int notification_bg_low_pressed = 0x7f0801fc;

    public static final int notification_bg_normal = 0x7f0801fd;

    public static final int notification_bg_normal_pressed = 0x7f0801fe;

    public static final int notification_icon_background = 0x7f0801ff;

    public static final int notification_template_icon_bg = 0x7f080200;

    public static final int notification_template_icon_low_bg = 0x7f080201;

    public static final int notification_tile_bg = 0x7f080202;

    public static final int notify_panel_notification_icon_bg = 0x7f080203;

    /**
     * The two tooltip_frame values, 0x7f080233 and 0x7f080234, are the largest in the table and
     * close it.
     */
    public static final int tooltip_frame_dark = 0x7f080233;

    public static final int tooltip_frame_light = 0x7f080234;
}
