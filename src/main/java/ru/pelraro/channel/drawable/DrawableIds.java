/*
 * Holds a flat table of named int identifiers for image, icon, background and state-list entries,
 * grouped only by the prefix of each name. Nothing is computed here beyond assignment: most
 * constants take a literal value at declaration, while a few blank finals get theirs in the static
 * block at the end, which runs once when the class is first initialized. Reading across the
 * declarations, every value is larger than the one before, and the names rise in plain character
 * order, so a new entry belongs at the place its name sorts to, with a value between its
 * neighbours.
 */
package ru.pelraro.channel.drawable;

/**
 * A final class with nothing but static constants, so callers read its fields directly and never
 * need an instance. Field initializers that are int literals are compile-time constants, which the
 * Java compiler copies into every class that reads them; a changed value here only reaches such
 * callers once they are recompiled too.
 */
public final class DrawableIds {
    /**
     * The values are not consecutive everywhere, so a caller must not derive one id from another
     * by adding an offset. Here the run starts at 0x7f080011 and climbs by one up to 0x7f080068,
     * but the next entry below that run jumps to 0x7f080070.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080011;
    public static final int abc_action_bar_item_background_material = 0x7f080012;
    public static final int abc_btn_borderless_material = 0x7f080013;
    public static final int abc_btn_check_material = 0x7f080014;
    public static final int abc_btn_check_material_anim = 0x7f080015;
    /**
     * Numbered variants such as _000 and _015 sort by their digits as text, which matches their
     * numeric order only because they share a width; the two ids differ by one, 0x7f080016 then
     * 0x7f080017.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080016;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080017;
    public static final int abc_btn_colored_material = 0x7f080018;
    public static final int abc_btn_default_mtrl_shape = 0x7f080019;
    public static final int abc_btn_radio_material = 0x7f08001a;
    public static final int abc_btn_radio_material_anim = 0x7f08001b;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001c;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001d;
    /**
     * The _00001 and _00012 switch entries keep five-digit suffixes, so text order and value order
     * agree: 0x7f08001e precedes 0x7f08001f.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001e;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001f;
    /**
     * Entries in this block follow the same rule as the rest: a name that sorts later carries a
     * larger value, so abc_cab_background_internal_bg at 0x7f080020 sits before
     * abc_cab_background_top_material at 0x7f080021.
     */
    public static final int abc_cab_background_internal_bg = 0x7f080020;
    public static final int abc_cab_background_top_material = 0x7f080021;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080022;
    public static final int abc_control_background_material = 0x7f080023;
    public static final int abc_dialog_material_background = 0x7f080024;
    public static final int abc_edit_text_material = 0x7f080025;
    /**
     * Underscore sorts before the lowercase letters, which explains placements like
     * abc_ic_ab_back_material at 0x7f080026 preceding abc_ic_arrow_drop_right_black_24dp at
     * 0x7f080027: the names split at b versus r after the shared abc_ic_a prefix.
     */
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
     * Size suffixes 16dp, 36dp and 48dp compare as text; because each starts with a different
     * digit, text order and numeric order match here, giving 0x7f080032, 0x7f080033 and
     * 0x7f080034.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080032;
    public static final int abc_ic_star_black_36dp = 0x7f080033;
    public static final int abc_ic_star_black_48dp = 0x7f080034;
    public static final int abc_ic_star_half_black_16dp = 0x7f080035;
    public static final int abc_ic_star_half_black_36dp = 0x7f080036;
    public static final int abc_ic_star_half_black_48dp = 0x7f080037;
    public static final int abc_ic_voice_search_api_material = 0x7f080038;
    /**
     * Dark and light variants are separate ids, with dark first because d sorts before l; a caller
     * that switches theme has to pick between the two constants, since neither value is derived
     * from the other.
     */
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
    /**
     * The three rating-bar entries sort as indicator, material, small and take 0x7f080049 through
     * 0x7f08004b in that order.
     */
    public static final int abc_ratingbar_indicator_material = 0x7f080049;
    public static final int abc_ratingbar_material = 0x7f08004a;
    public static final int abc_ratingbar_small_material = 0x7f08004b;
    /**
     * The scrubber entries show the suffix-as-text rule again: _000 then _005 take 0x7f08004d and
     * 0x7f08004e.
     */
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
     * Each handle position has a dark and a light id, declared as pairs; left, middle and right
     * fall in alphabetical order, so the six values run from 0x7f08005b to 0x7f080060 without
     * gaps.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08005b;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08005c;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08005d;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08005e;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08005f;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080060;
    /**
     * abc_text_select_handle_right_mtrl_light at 0x7f080060 comes before
     * abc_textfield_activated_mtrl_alpha at 0x7f080061 because the underscore after abc_text sorts
     * below the f of textfield.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080061;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080062;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080063;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080064;
    public static final int abc_textfield_search_material = 0x7f080065;
    public static final int abc_vector_test = 0x7f080066;
    /**
     * The two avd_ entries close the consecutive run at 0x7f080068.
     */
    public static final int avd_hide_password = 0x7f080067;
    public static final int avd_show_password = 0x7f080068;
    /**
     * Text order, not numeric order, decides the blur variants: bg_blur_10 is 0x7f080071 and
     * bg_blur_4 is 0x7f080072, because the character 1 sorts before 4. Between avd_show_password
     * at 0x7f080068 and bg_blur at 0x7f080070, the seven values 0x7f080069 to 0x7f08006f have no
     * constant here.
     */
    public static final int bg_blur = 0x7f080070;
    public static final int bg_blur_10 = 0x7f080071;
    public static final int bg_blur_4 = 0x7f080072;
    public static final int bg_blur_8 = 0x7f080073;
    /**
     * From here on the step between neighbours is often more than one, for example 0x7f080073 to
     * 0x7f080075 skips 0x7f080074, and 0x7f080078 to 0x7f08007a skips 0x7f080079; any lookup must
     * use the named constant rather than an index.
     */
    public static final int bg_button_contour_black = 0x7f080075;
    public static final int bg_channel_playlist_video_time = 0x7f080078;
    public static final int bg_circle_content = 0x7f08007a;
    public static final int bg_content_round_top = 0x7f08007c;
    public static final int bg_content_secondary_round = 0x7f08007d;
    public static final int bg_content_secondary_round_stroked = 0x7f08007e;
    public static final int bg_gradient_down_black = 0x7f080081;
    /**
     * bg_gray_rounded_12_channel_favorite at 0x7f080083 is followed directly by
     * bg_reaction_dialog_circle at 0x7f08008c, leaving the eight values 0x7f080084 to 0x7f08008b
     * without a constant in this class.
     */
    public static final int bg_gray_rounded_12_channel_favorite = 0x7f080083;
    /**
     * The reaction dialog entries share one prefix and differ only in suffix; with_left sorts
     * before with_top, giving 0x7f08008d and 0x7f08008e.
     */
    public static final int bg_reaction_dialog_circle = 0x7f08008c;
    public static final int bg_reaction_dialog_circle_with_left = 0x7f08008d;
    public static final int bg_reaction_dialog_circle_with_top = 0x7f08008e;
    public static final int bg_reaction_dialog_list = 0x7f08008f;
    public static final int bg_reaction_dialog_list_black = 0x7f080090;
    /**
     * bg_round_transparent at 0x7f080092 sorts before bg_rounded_12_channel_favorite_selected at
     * 0x7f080093 because the underscore after round sorts below the e of rounded.
     */
    public static final int bg_round_transparent = 0x7f080092;
    public static final int bg_rounded_12_channel_favorite_selected = 0x7f080093;
    public static final int bg_rounded_12_light_gray = 0x7f080094;
    public static final int bg_rounded_75p_gray = 0x7f080096;
    /**
     * A suffixed name always follows its bare form, so bg_rounded_8_tv_programm is 0x7f08009b and
     * bg_rounded_8_tv_programm_selected is 0x7f08009c; the digit 8 then sorts before the letter a,
     * placing bg_rounded_accent at 0x7f08009d after both.
     */
    public static final int bg_rounded_8_tv_channel = 0x7f08009a;
    public static final int bg_rounded_8_tv_programm = 0x7f08009b;
    public static final int bg_rounded_8_tv_programm_selected = 0x7f08009c;
    public static final int bg_rounded_accent = 0x7f08009d;
    public static final int bg_rounded_accent_disabled = 0x7f08009e;
    /**
     * bg_rounded_black, bg_rounded_black_66 and bg_rounded_blue follow the same prefix rule:
     * 0x7f0800a0, 0x7f0800a1, 0x7f0800a2.
     */
    public static final int bg_rounded_black = 0x7f0800a0;
    public static final int bg_rounded_black_66 = 0x7f0800a1;
    public static final int bg_rounded_blue = 0x7f0800a2;
    public static final int bg_rounded_bottom_gray = 0x7f0800a3;
    public static final int bg_rounded_bottom_white = 0x7f0800a4;
    public static final int bg_rounded_gray_light = 0x7f0800a5;
    public static final int bg_rounded_gray_light_8 = 0x7f0800a6;
    public static final int bg_rounded_top_black = 0x7f0800a8;
    public static final int bg_rounded_top_gray = 0x7f0800aa;
    public static final int bg_rounded_top_purple = 0x7f0800ab;
    public static final int bg_rounded_top_white = 0x7f0800ac;
    public static final int bg_secondary_content_rounded_8 = 0x7f0800ad;
    public static final int bg_shadow_search = 0x7f0800ae;
    public static final int bg_splash = 0x7f0800af;
    public static final int bg_splash_black = 0x7f0800b0;
    public static final int bg_time_purple = 0x7f0800b1;
    public static final int bg_widget_rate = 0x7f0800b4;
    /**
     * Checkbox and radio entries come in four-member sets: two static states and two transition
     * animations between them, each its own id. A caller animating a change must pick the matching
     * transition constant explicitly.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800b5;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800b6;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800b7;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b8;
    public static final int btn_radio_off_mtrl = 0x7f0800b9;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800ba;
    public static final int btn_radio_on_mtrl = 0x7f0800bb;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800bc;
    /**
     * button_background_onvideo at 0x7f0800bd lands after every btn_ entry because btn and butt
     * first differ at t versus u.
     */
    public static final int button_background_onvideo = 0x7f0800bd;
    public static final int clip_progress_shadow_horizontal = 0x7f0800be;
    public static final int common_full_open_on_phone = 0x7f0800bf;
    /**
     * The sign-in button ids cover icon and text styles, each in dark, light and disabled forms,
     * with focused, normal and normal_background variants; all eighteen lie in one consecutive
     * range, 0x7f0800c0 to 0x7f0800d1.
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
     * The design_ block continues the consecutive run from 0x7f0800d2; design_ic_visibility and
     * design_ic_visibility_off are separate ids rather than states of one entry.
     */
    public static final int design_bottom_navigation_item_background = 0x7f0800d2;
    public static final int design_fab_background = 0x7f0800d3;
    public static final int design_ic_visibility = 0x7f0800d4;
    public static final int design_ic_visibility_off = 0x7f0800d5;
    public static final int design_password_eye = 0x7f0800d6;
    public static final int design_snackbar_background = 0x7f0800d7;
    /**
     * Three parallel families cover playback controls: exo_controls_, exo_icon_ and
     * exo_notification_. They share action names such as play, pause and next but have distinct
     * ids, so a caller picks the family, not just the action.
     */
    public static final int exo_controls_fastforward = 0x7f0800d8;
    public static final int exo_controls_fullscreen_enter = 0x7f0800d9;
    public static final int exo_controls_fullscreen_exit = 0x7f0800da;
    public static final int exo_controls_next = 0x7f0800db;
    public static final int exo_controls_pause = 0x7f0800dc;
    public static final int exo_controls_play = 0x7f0800dd;
    public static final int exo_controls_previous = 0x7f0800de;
    public static final int exo_controls_repeat_all = 0x7f0800df;
    public static final int exo_controls_repeat_off = 0x7f0800e0;
    public static final int exo_controls_repeat_one = 0x7f0800e1;
    public static final int exo_controls_rewind = 0x7f0800e2;
    public static final int exo_controls_shuffle_off = 0x7f0800e3;
    public static final int exo_controls_shuffle_on = 0x7f0800e4;
    public static final int exo_controls_vr = 0x7f0800e5;
    public static final int exo_edit_mode_logo = 0x7f0800e6;
    /**
     * exo_icon_circular_play at 0x7f0800e7 heads the icon family because circular sorts before
     * fastforward.
     */
    public static final int exo_icon_circular_play = 0x7f0800e7;
    public static final int exo_icon_fastforward = 0x7f0800e8;
    public static final int exo_icon_fullscreen_enter = 0x7f0800e9;
    public static final int exo_icon_fullscreen_exit = 0x7f0800ea;
    public static final int exo_icon_next = 0x7f0800eb;
    public static final int exo_icon_pause = 0x7f0800ec;
    public static final int exo_icon_play = 0x7f0800ed;
    public static final int exo_icon_previous = 0x7f0800ee;
    public static final int exo_icon_repeat_all = 0x7f0800ef;
    public static final int exo_icon_repeat_off = 0x7f0800f0;
    public static final int exo_icon_repeat_one = 0x7f0800f1;
    public static final int exo_icon_rewind = 0x7f0800f2;
    public static final int exo_icon_shuffle_off = 0x7f0800f3;
    public static final int exo_icon_shuffle_on = 0x7f0800f4;
    public static final int exo_icon_stop = 0x7f0800f5;
    public static final int exo_icon_vr = 0x7f0800f6;
    /**
     * The three repeat-mode media actions follow the icon family in one unbroken run, 0x7f0800f7
     * to 0x7f0800f9.
     */
    public static final int exo_media_action_repeat_all = 0x7f0800f7;
    public static final int exo_media_action_repeat_off = 0x7f0800f8;
    public static final int exo_media_action_repeat_one = 0x7f0800f9;
    /**
     * The notification family ends at exo_notification_stop, 0x7f080101, and is the only exo_
     * family here with a small_icon entry.
     */
    public static final int exo_notification_fastforward = 0x7f0800fa;
    public static final int exo_notification_next = 0x7f0800fb;
    public static final int exo_notification_pause = 0x7f0800fc;
    public static final int exo_notification_play = 0x7f0800fd;
    public static final int exo_notification_previous = 0x7f0800fe;
    public static final int exo_notification_rewind = 0x7f0800ff;
    public static final int exo_notification_small_icon = 0x7f080100;
    public static final int exo_notification_stop = 0x7f080101;
    /**
     * The 18 in these two names sorts as text like any other suffix; disabled and standard
     * variants take 0x7f080102 and 0x7f080103.
     */
    public static final int googleg_disabled_color_18 = 0x7f080102;
    public static final int googleg_standard_color_18 = 0x7f080103;
    public static final int gray_border = 0x7f080104;
    public static final int hover_vertical = 0x7f080105;
    /**
     * ic_account at 0x7f080106 is followed by ic_advertise_close at 0x7f080108, so 0x7f080107 has
     * no constant here.
     */
    public static final int ic_account = 0x7f080106;
    public static final int ic_advertise_close = 0x7f080108;
    public static final int ic_advertise_cta = 0x7f080109;
    public static final int ic_arrow_down = 0x7f08010a;
    public static final int ic_arrow_drop_down_black = 0x7f08010b;
    public static final int ic_arrow_left = 0x7f08010c;
    public static final int ic_arrow_next = 0x7f08010d;
    public static final int ic_arrow_right = 0x7f08010e;
    /**
     * The seven ic_auto_ entries form one consecutive run from 0x7f08010f to 0x7f080115, ordered
     * by the word after the prefix.
     */
    public static final int ic_auto_kids = 0x7f08010f;
    public static final int ic_auto_movie = 0x7f080110;
    public static final int ic_auto_music = 0x7f080111;
    public static final int ic_auto_news = 0x7f080112;
    public static final int ic_auto_series = 0x7f080113;
    public static final int ic_auto_show = 0x7f080114;
    public static final int ic_auto_trailers = 0x7f080115;
    /**
     * ic_auto_trailers at 0x7f080115 and ic_block at 0x7f080117 leave 0x7f080116 unused here.
     */
    public static final int ic_block = 0x7f080117;
    public static final int ic_block_red = 0x7f080118;
    public static final int ic_brace_triangle_left = 0x7f080119;
    public static final int ic_brace_triangle_left_white = 0x7f08011a;
    public static final int ic_bubble_thumb_down = 0x7f08011b;
    public static final int ic_bubble_thumb_up = 0x7f08011c;
    public static final int ic_calendar_black_24dp = 0x7f08011d;
    /**
     * ic_calendar_black_24dp at 0x7f08011d jumps to ic_channel_logo at 0x7f080121, skipping three
     * values.
     */
    public static final int ic_channel_logo = 0x7f080121;
    public static final int ic_channel_logo_kids = 0x7f080122;
    public static final int ic_clear = 0x7f080123;
    public static final int ic_clear_black_24dp = 0x7f080124;
    public static final int ic_close = 0x7f080125;
    public static final int ic_close_black = 0x7f080126;
    public static final int ic_collapse = 0x7f080127;
    public static final int ic_correction = 0x7f080128;
    public static final int ic_cta_button = 0x7f080129;
    /**
     * Declared without a value: this blank final is assigned in the static block below, so it is
     * not a compile-time constant. It cannot serve as a case label in a switch, and reading it
     * first forces the class to initialize. Its value 0x7f08012b still sorts between ic_cta_button
     * at 0x7f080129 and ic_edit_black_24dp at 0x7f08012e.
     */
    public static final int ic_discommend_add;
    /**
     * Also a blank final assigned in the static block; its value 0x7f08012c places it right after
     * ic_discommend_add, matching the name order.
     */
    public static final int ic_discommend_delete;
    public static final int ic_edit_black_24dp = 0x7f08012e;
    public static final int ic_emoji_pitty = 0x7f08012f;
    public static final int ic_empty_feed = 0x7f080130;
    public static final int ic_favorite = 0x7f080131;
    public static final int ic_favorite_channel = 0x7f080132;
    public static final int ic_favorite_channel_unchecked = 0x7f080133;
    /**
     * ic_favourite sorts after all ic_favorite entries because the names split at i versus u,
     * giving 0x7f080134 after 0x7f080133.
     */
    public static final int ic_favourite = 0x7f080134;
    public static final int ic_fullscreen_enter = 0x7f080135;
    public static final int ic_fullscreen_exit = 0x7f080136;
    public static final int ic_hd = 0x7f080137;
    public static final int ic_hd_white = 0x7f080138;
    public static final int ic_home = 0x7f080139;
    public static final int ic_icon_info_black = 0x7f08013a;
    public static final int ic_icon_info_white = 0x7f08013b;
    /**
     * The jump from ic_icon_info_white at 0x7f08013b to ic_keyboard_arrow_left_black_24dp at
     * 0x7f08013f skips three values.
     */
    public static final int ic_keyboard_arrow_left_black_24dp = 0x7f08013f;
    public static final int ic_keyboard_arrow_right_black_24dp = 0x7f080140;
    public static final int ic_launcher_background = 0x7f080141;
    public static final int ic_launcher_foreground = 0x7f080142;
    public static final int ic_list = 0x7f080145;
    public static final int ic_list_night = 0x7f080146;
    public static final int ic_logo_with_icon = 0x7f080148;
    public static final int ic_mail = 0x7f080149;
    public static final int ic_mail_watermark = 0x7f08014b;
    /**
     * The ic_medium_ entries form a parallel set beside the plain ic_ icons, with their own ids
     * such as ic_medium_pause at 0x7f080150 next to ic_pause at 0x7f080166.
     */
    public static final int ic_medium_block_red = 0x7f08014c;
    public static final int ic_medium_cast = 0x7f08014d;
    /**
     * Another blank final assigned in the static block; its value 0x7f08014e fills the slot
     * between ic_medium_cast at 0x7f08014d and ic_medium_fullscreen_exit at 0x7f08014f, so the
     * ascending order holds.
     */
    public static final int ic_medium_discommend_delete;
    public static final int ic_medium_fullscreen_exit = 0x7f08014f;
    public static final int ic_medium_pause = 0x7f080150;
    public static final int ic_medium_play = 0x7f080151;
    public static final int ic_medium_send = 0x7f080152;
    public static final int ic_medium_skip_next = 0x7f080153;
    public static final int ic_medium_skip_previous = 0x7f080154;
    public static final int ic_medium_star_empty = 0x7f080155;
    public static final int ic_medium_star_filled = 0x7f080156;
    public static final int ic_medium_tune = 0x7f080157;
    public static final int ic_medium_visibility = 0x7f080158;
    public static final int ic_menu_arrow_down_black_24dp = 0x7f080159;
    public static final int ic_menu_arrow_up_black_24dp = 0x7f08015a;
    public static final int ic_more = 0x7f08015b;
    /**
     * ic_mtrl_checked_circle precedes the chip entries because checked and chip split at e versus
     * i.
     */
    public static final int ic_mtrl_checked_circle = 0x7f08015c;
    public static final int ic_mtrl_chip_checked_black = 0x7f08015d;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08015e;
    public static final int ic_mtrl_chip_close_circle = 0x7f08015f;
    public static final int ic_next = 0x7f080160;
    public static final int ic_next_circle = 0x7f080161;
    public static final int ic_ok = 0x7f080163;
    public static final int ic_okay = 0x7f080164;
    public static final int ic_pause = 0x7f080166;
    public static final int ic_person = 0x7f080167;
    public static final int ic_picture_in_picture = 0x7f080168;
    public static final int ic_picture_in_picture_white = 0x7f080169;
    /**
     * Player rating icons use dislike, like and norm suffixes, each its own id, distinct from the
     * ic_rate_ entries below.
     */
    public static final int ic_player_rate_dislike = 0x7f08016a;
    public static final int ic_player_rate_like = 0x7f08016b;
    public static final int ic_player_rate_norm = 0x7f08016c;
    public static final int ic_poster_play = 0x7f08016d;
    public static final int ic_prev = 0x7f08016e;
    public static final int ic_profile = 0x7f08016f;
    /**
     * Each rating mood has separate empty and filled ids, and the suffix order decides placement:
     * ic_rate_norm_filled at 0x7f08017d comes before ic_rate_normal at 0x7f08017e, because the
     * underscore sorts below a.
     */
    public static final int ic_rate_dislike = 0x7f080176;
    public static final int ic_rate_dislike_empty = 0x7f080177;
    public static final int ic_rate_dislike_filled = 0x7f080178;
    public static final int ic_rate_like = 0x7f080179;
    public static final int ic_rate_like_empty = 0x7f08017a;
    public static final int ic_rate_like_filled = 0x7f08017b;
    public static final int ic_rate_norm_empty = 0x7f08017c;
    public static final int ic_rate_norm_filled = 0x7f08017d;
    public static final int ic_rate_normal = 0x7f08017e;
    /**
     * Five numbered ratings each have an empty and a filled id, interleaved by number, so rating n
     * empty is 0x7f08017f plus 2 times (n minus 1) within this run; for rating 3 that gives
     * 0x7f080183. Outside this run no such arithmetic applies.
     */
    public static final int ic_rating_1_empty = 0x7f08017f;
    public static final int ic_rating_1_filled = 0x7f080180;
    public static final int ic_rating_2_empty = 0x7f080181;
    public static final int ic_rating_2_filled = 0x7f080182;
    public static final int ic_rating_3_empty = 0x7f080183;
    public static final int ic_rating_3_filled = 0x7f080184;
    public static final int ic_rating_4_empty = 0x7f080185;
    public static final int ic_rating_4_filled = 0x7f080186;
    public static final int ic_rating_5_empty = 0x7f080187;
    public static final int ic_rating_5_filled = 0x7f080188;
    /**
     * ic_rating_5_filled at 0x7f080188 jumps to ic_search at 0x7f08018d, leaving four values
     * without a constant here.
     */
    public static final int ic_search = 0x7f08018d;
    public static final int ic_search_hint = 0x7f08018e;
    public static final int ic_share = 0x7f08018f;
    /**
     * The 22 and 28 share suffixes compare as text with equal widths, so they land in numeric
     * order, 0x7f080190 then 0x7f080191.
     */
    public static final int ic_share_material_22 = 0x7f080190;
    public static final int ic_share_material_28 = 0x7f080191;
    public static final int ic_share_thin = 0x7f080192;
    public static final int ic_skip = 0x7f080193;
    public static final int ic_smile_placeholder = 0x7f080194;
    public static final int ic_sound = 0x7f080195;
    public static final int ic_stub_critical = 0x7f080196;
    public static final int ic_stub_pitty = 0x7f080197;
    public static final int ic_thumb_down = 0x7f080199;
    public static final int ic_thumb_up = 0x7f08019a;
    public static final int ic_thumb_up_solid = 0x7f08019b;
    /**
     * ic_thumb_up_solid at 0x7f08019b is followed by ic_tiny_question at 0x7f08019f, skipping
     * three values.
     */
    public static final int ic_tiny_question = 0x7f08019f;
    public static final int ic_tiny_star = 0x7f0801a0;
    public static final int ic_tiny_star_empty = 0x7f0801a1;
    public static final int ic_tiny_star_filled = 0x7f0801a2;
    /**
     * Blank final given 0x7f0801a3 in the static block, right after ic_tiny_star_filled at
     * 0x7f0801a2.
     */
    public static final int ic_tiny_star_solid;
    /**
     * Blank final given 0x7f0801a4 in the static block; ic_tune then follows at 0x7f0801a5.
     */
    public static final int ic_tiny_star_white;
    public static final int ic_tune = 0x7f0801a5;
    public static final int ic_tv = 0x7f0801a6;
    /**
     * The four visibility entries sort as no, off, on, yes and take consecutive values 0x7f0801a8
     * through 0x7f0801ab.
     */
    public static final int ic_visibility_no = 0x7f0801a8;
    public static final int ic_visibility_off = 0x7f0801a9;
    public static final int ic_visibility_on = 0x7f0801aa;
    public static final int ic_visibility_yes = 0x7f0801ab;
    public static final int ic_vk = 0x7f0801ac;
    /**
     * image_hover at 0x7f0801ad sorts before every img_ entry because image and img split at a
     * versus g.
     */
    public static final int image_hover = 0x7f0801ad;
    public static final int img_block = 0x7f0801b3;
    public static final int img_block_thin = 0x7f0801b4;
    /**
     * Blank final assigned 0x7f0801b5 in the static block, between img_block_thin at 0x7f0801b4
     * and img_bullet_text at 0x7f0801b7.
     */
    public static final int img_bookmark_empty;
    /**
     * Blank final assigned 0x7f0801b6 in the static block, the slot just after img_bookmark_empty.
     */
    public static final int img_bookmark_filled;
    public static final int img_bullet_text = 0x7f0801b7;
    /**
     * img_bullet_text sorts before img_bullit because the names split at e versus i.
     */
    public static final int img_bullit = 0x7f0801b8;
    public static final int img_bullit_white = 0x7f0801b9;
    public static final int img_copyright = 0x7f0801bb;
    public static final int img_fire = 0x7f0801bd;
    public static final int img_fullscreen_enter = 0x7f0801be;
    public static final int img_fullscreen_exit = 0x7f0801bf;
    public static final int img_fullscreen_exit_kids = 0x7f0801c0;
    public static final int img_hills = 0x7f0801c1;
    public static final int img_interface_retry = 0x7f0801c3;
    public static final int img_ios_next_gray = 0x7f0801c4;
    public static final int img_label = 0x7f0801c5;
    public static final int img_label_channel = 0x7f0801c6;
    public static final int img_label_header = 0x7f0801c7;
    public static final int img_label_header_icon = 0x7f0801c8;
    public static final int img_label_header_text = 0x7f0801c9;
    public static final int img_label_text = 0x7f0801ca;
    public static final int img_like = 0x7f0801cb;
    /**
     * Each reaction has a plain and a _2 id declared as a pair; the six reactions follow
     * alphabetically, angry through smile, across 0x7f0801ce to 0x7f0801d9.
     */
    public static final int img_reaction_angry = 0x7f0801ce;
    public static final int img_reaction_angry_2 = 0x7f0801cf;
    public static final int img_reaction_fire = 0x7f0801d0;
    public static final int img_reaction_fire_2 = 0x7f0801d1;
    public static final int img_reaction_frustrated = 0x7f0801d2;
    public static final int img_reaction_frustrated_2 = 0x7f0801d3;
    public static final int img_reaction_happy = 0x7f0801d4;
    public static final int img_reaction_happy_2 = 0x7f0801d5;
    public static final int img_reaction_shit = 0x7f0801d6;
    public static final int img_reaction_shit_2 = 0x7f0801d7;
    public static final int img_reaction_smile = 0x7f0801d8;
    public static final int img_reaction_smile_2 = 0x7f0801d9;
    /**
     * The minus and plus rewind entries differ only in that word; minus sorts first, giving
     * 0x7f0801db and 0x7f0801dc.
     */
    public static final int img_rewind_minus_15 = 0x7f0801db;
    public static final int img_rewind_plus_15 = 0x7f0801dc;
    public static final int img_smile_happy_black = 0x7f0801dd;
    public static final int img_smile_happy_white = 0x7f0801de;
    /**
     * img_splash_bottom at 0x7f0801df jumps to img_splash_mail at 0x7f0801e2, skipping two values.
     */
    public static final int img_splash_bottom = 0x7f0801df;
    public static final int img_splash_mail = 0x7f0801e2;
    public static final int img_thumb_up = 0x7f0801e3;
    public static final int img_tiny_menu = 0x7f0801e5;
    public static final int img_tune = 0x7f0801e6;
    public static final int img_unblock = 0x7f0801e7;
    public static final int img_unblock_thin = 0x7f0801e8;
    /**
     * The libnotify_ entries run consecutively from 0x7f0801e9 to 0x7f0801ec, and
     * mtrl_dialog_background then resumes at 0x7f0801ee.
     */
    public static final int libnotify_button_with_round_corner = 0x7f0801e9;
    public static final int libnotify_close_button = 0x7f0801ea;
    public static final int libnotify_default_icon = 0x7f0801eb;
    public static final int libnotify_ic_open_in_new = 0x7f0801ec;
    /**
     * The mtrl_ entries sort by the word after the prefix; the dark popup menu background directly
     * follows its plain form.
     */
    public static final int mtrl_dialog_background = 0x7f0801ee;
    public static final int mtrl_dropdown_arrow = 0x7f0801ef;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0801f0;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0801f1;
    public static final int mtrl_ic_cancel = 0x7f0801f2;
    public static final int mtrl_ic_error = 0x7f0801f3;
    public static final int mtrl_popupmenu_background = 0x7f0801f4;
    public static final int mtrl_popupmenu_background_dark = 0x7f0801f5;
    public static final int mtrl_tabs_default_indicator = 0x7f0801f6;
    public static final int navigation_empty_icon = 0x7f0801f7;
    /**
     * Notification backgrounds nest by suffix: notification_bg, then _low with its normal and
     * pressed forms, then _normal and _normal_pressed, giving 0x7f0801f9 to 0x7f0801fe in that
     * order.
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
    /**
     * notify_panel_notification_icon_bg follows every notification_ entry because notifi and
     * notify split at i versus y.
     */
    public static final int notify_panel_notification_icon_bg = 0x7f080203;
    public static final int ripple_gray = 0x7f080204;
    public static final int ripple_pip = 0x7f080205;
    public static final int ripple_primary = 0x7f080206;
    /**
     * The bare ripple_rounded_12 precedes its _stroked form, and both precede
     * ripple_rounded_accent since the digit 1 sorts before a.
     */
    public static final int ripple_rounded_12 = 0x7f080207;
    public static final int ripple_rounded_12_stroked = 0x7f080208;
    public static final int ripple_rounded_accent = 0x7f080209;
    public static final int ripple_rounded_accent_disabled = 0x7f08020a;
    public static final int ripple_rounded_edged_black = 0x7f08020b;
    public static final int ripple_rounded_edged_white = 0x7f08020c;
    /**
     * ripple_rounded_edged_white at 0x7f08020c is followed by ripple_rounded_stroked_gray at
     * 0x7f08020e, so 0x7f08020d has no constant here.
     */
    public static final int ripple_rounded_stroked_gray = 0x7f08020e;
    public static final int ripple_secondary = 0x7f08020f;
    public static final int ripple_transparent = 0x7f080210;
    /**
     * The bare seekbar id comes first, then its dash and solid line variants, thumb and tick, all
     * in one run from 0x7f080211 to 0x7f080215.
     */
    public static final int seekbar = 0x7f080211;
    public static final int seekbar_dash_line = 0x7f080212;
    public static final int seekbar_solid_line = 0x7f080213;
    public static final int seekbar_thumb = 0x7f080214;
    public static final int seekbar_tick = 0x7f080215;
    /**
     * The three shadow circle colours take consecutive values in alphabetical order, brown, red,
     * yellow.
     */
    public static final int shadow_circle_brown = 0x7f080217;
    public static final int shadow_circle_red = 0x7f080218;
    public static final int shadow_circle_yellow = 0x7f080219;
    /**
     * statelist_ entries form their own set, separate from the icons they resemble; numbered rates
     * 1 to 5 take 0x7f080221 to 0x7f080225, before the worded dislike, like and norm entries
     * because digits sort before letters.
     */
    public static final int statelist_bullet_text = 0x7f08021e;
    public static final int statelist_bullit = 0x7f08021f;
    public static final int statelist_progress_horizontal = 0x7f080220;
    public static final int statelist_rate_1 = 0x7f080221;
    public static final int statelist_rate_2 = 0x7f080222;
    public static final int statelist_rate_3 = 0x7f080223;
    public static final int statelist_rate_4 = 0x7f080224;
    public static final int statelist_rate_5 = 0x7f080225;
    public static final int statelist_rate_dislike = 0x7f080226;
    public static final int statelist_rate_like = 0x7f080227;
    public static final int statelist_rate_norm = 0x7f080228;
    /**
     * statelist_rate_norm at 0x7f080228 jumps to statelist_ripple_rounded_accent at 0x7f08022a,
     * skipping one value.
     */
    public static final int statelist_ripple_rounded_accent = 0x7f08022a;
    public static final int statelist_rounded_stroked_gray = 0x7f08022b;
    public static final int statelist_switch_thumb = 0x7f08022c;
    /**
     * The _preferences form of the switch track directly follows its bare name at 0x7f08022e.
     */
    public static final int statelist_switch_track = 0x7f08022d;
    public static final int statelist_switch_track_preferences = 0x7f08022e;
    public static final int statelist_thumb_up = 0x7f08022f;
    public static final int statelist_visibility = 0x7f080230;
    /**
     * switch_track at 0x7f080231 sorts after all statelist_ entries because sw sorts after st.
     */
    public static final int switch_track = 0x7f080231;
    public static final int test_custom_background = 0x7f080232;
    /**
     * The tooltip pair ends the table with the two largest values, dark at 0x7f080233 and light at
     * 0x7f080234.
     */
    public static final int tooltip_frame_dark = 0x7f080233;
    public static final int tooltip_frame_light = 0x7f080234;

    static {
        // Runs once, on first initialization of the class, and gives each blank final its value.
        // Java requires every blank static final to be assigned exactly once here, so removing one
        // of these lines or adding a second assignment to the same field would fail compilation.
        ic_tiny_star_solid = 0x7f0801a3;
        ic_tiny_star_white = 0x7f0801a4;
        // The assignment order here differs from the declaration order, which is allowed because
        // each field is assigned once and none reads another; the value 0x7f08012b keeps
        // ic_discommend_add in the ascending sequence.
        ic_discommend_add = 0x7f08012b;
        ic_discommend_delete = 0x7f08012c;
        // This value, 0x7f08014e, fills the slot between ic_medium_cast and
        // ic_medium_fullscreen_exit, keeping ascending order across the whole table.
        ic_medium_discommend_delete = 0x7f08014e;
        // The bookmark pair takes the two values 0x7f0801b5 and 0x7f0801b6, which no
        // literal-initialized constant in the class uses.
        img_bookmark_empty = 0x7f0801b5;
        img_bookmark_filled = 0x7f0801b6;
    }

}
