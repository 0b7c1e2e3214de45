/*
 * Holds a flat table of named int constants that other code reads by name instead of writing the
 * numbers out. There are no methods and no instances: every field is static and final, so callers
 * read it straight off the class. Most fields get their value in their own declaration. Four are
 * blank finals that the static block at the end assigns once, when the class is initialized. Going
 * down the declarations, each value is larger than the one before it, so no two fields share a
 * value, but the sequence has gaps.
 */
package ru.pelraro.channel.presentationlayer;

/**
 * Declared final, so it cannot be subclassed; members are reached as DrawableResources.name, and
 * nothing here depends on creating an object of the class.
 */
public final class DrawableResources{
    public final static int abc_ab_share_pack_mtrl_alpha=2131230737;
    public final static int abc_action_bar_item_background_material=2131230738;
    public final static int abc_btn_borderless_material=2131230739;
    public final static int abc_btn_check_material=2131230740;
    public final static int abc_btn_check_material_anim=2131230741;
    public final static int abc_btn_check_to_on_mtrl_000=2131230742;
    public final static int abc_btn_check_to_on_mtrl_015=2131230743;
    public final static int abc_btn_colored_material=2131230744;
    public final static int abc_btn_default_mtrl_shape=2131230745;
    public final static int abc_btn_radio_material=2131230746;
    public final static int abc_btn_radio_material_anim=2131230747;
    public final static int abc_btn_radio_to_on_mtrl_000=2131230748;
    public final static int abc_btn_radio_to_on_mtrl_015=2131230749;
    public final static int abc_btn_switch_to_on_mtrl_00001=2131230750;
    public final static int abc_btn_switch_to_on_mtrl_00012=2131230751;
    public final static int abc_cab_background_internal_bg=2131230752;
    public final static int abc_cab_background_top_material=2131230753;
    public final static int abc_cab_background_top_mtrl_alpha=2131230754;
    public final static int abc_control_background_material=2131230755;
    public final static int abc_dialog_material_background=2131230756;
    public final static int abc_edit_text_material=2131230757;
    public final static int abc_ic_ab_back_material=2131230758;
    public final static int abc_ic_arrow_drop_right_black_24dp=2131230759;
    public final static int abc_ic_clear_material=2131230760;
    public final static int abc_ic_commit_search_api_mtrl_alpha=2131230761;
    public final static int abc_ic_go_search_api_material=2131230762;
    public final static int abc_ic_menu_copy_mtrl_am_alpha=2131230763;
    public final static int abc_ic_menu_cut_mtrl_alpha=2131230764;
    public final static int abc_ic_menu_overflow_material=2131230765;
    public final static int abc_ic_menu_paste_mtrl_am_alpha=2131230766;
    public final static int abc_ic_menu_selectall_mtrl_alpha=2131230767;
    public final static int abc_ic_menu_share_mtrl_alpha=2131230768;
    public final static int abc_ic_search_api_material=2131230769;
    public final static int abc_ic_star_black_16dp=2131230770;
    public final static int abc_ic_star_black_36dp=2131230771;
    public final static int abc_ic_star_black_48dp=2131230772;
    public final static int abc_ic_star_half_black_16dp=2131230773;
    public final static int abc_ic_star_half_black_36dp=2131230774;
    public final static int abc_ic_star_half_black_48dp=2131230775;
    public final static int abc_ic_voice_search_api_material=2131230776;
    public final static int abc_item_background_holo_dark=2131230777;
    public final static int abc_item_background_holo_light=2131230778;
    public final static int abc_list_divider_material=2131230779;
    public final static int abc_list_divider_mtrl_alpha=2131230780;
    public final static int abc_list_focused_holo=2131230781;
    public final static int abc_list_longpressed_holo=2131230782;
    public final static int abc_list_pressed_holo_dark=2131230783;
    public final static int abc_list_pressed_holo_light=2131230784;
    public final static int abc_list_selector_background_transition_holo_dark=2131230785;
    public final static int abc_list_selector_background_transition_holo_light=2131230786;
    public final static int abc_list_selector_disabled_holo_dark=2131230787;
    public final static int abc_list_selector_disabled_holo_light=2131230788;
    public final static int abc_list_selector_holo_dark=2131230789;
    public final static int abc_list_selector_holo_light=2131230790;
    public final static int abc_menu_hardkey_panel_mtrl_mult=2131230791;
    public final static int abc_popup_background_mtrl_mult=2131230792;
    public final static int abc_ratingbar_indicator_material=2131230793;
    public final static int abc_ratingbar_material=2131230794;
    public final static int abc_ratingbar_small_material=2131230795;
    public final static int abc_scrubber_control_off_mtrl_alpha=2131230796;
    public final static int abc_scrubber_control_to_pressed_mtrl_000=2131230797;
    public final static int abc_scrubber_control_to_pressed_mtrl_005=2131230798;
    public final static int abc_scrubber_primary_mtrl_alpha=2131230799;
    public final static int abc_scrubber_track_mtrl_alpha=2131230800;
    public final static int abc_seekbar_thumb_material=2131230801;
    public final static int abc_seekbar_tick_mark_material=2131230802;
    public final static int abc_seekbar_track_material=2131230803;
    public final static int abc_spinner_mtrl_am_alpha=2131230804;
    public final static int abc_spinner_textfield_background_material=2131230805;
    public final static int abc_switch_thumb_material=2131230806;
    public final static int abc_switch_track_mtrl_alpha=2131230807;
    public final static int abc_tab_indicator_material=2131230808;
    public final static int abc_tab_indicator_mtrl_alpha=2131230809;
    public final static int abc_text_cursor_material=2131230810;
    public final static int abc_text_select_handle_left_mtrl_dark=2131230811;
    public final static int abc_text_select_handle_left_mtrl_light=2131230812;
    public final static int abc_text_select_handle_middle_mtrl_dark=2131230813;
    public final static int abc_text_select_handle_middle_mtrl_light=2131230814;
    public final static int abc_text_select_handle_right_mtrl_dark=2131230815;
    public final static int abc_text_select_handle_right_mtrl_light=2131230816;
    public final static int abc_textfield_activated_mtrl_alpha=2131230817;
    public final static int abc_textfield_default_mtrl_alpha=2131230818;
    public final static int abc_textfield_search_activated_mtrl_alpha=2131230819;
    public final static int abc_textfield_search_default_mtrl_alpha=2131230820;
    public final static int abc_textfield_search_material=2131230821;
    public final static int abc_vector_test=2131230822;
    /**
     * Here and on the next line the one-per-line run still holds: 2131230823 and 2131230824. It
     * breaks right after them.
     */
    public final static int avd_hide_password=2131230823;
    public final static int avd_show_password=2131230824;
    /**
     * Jumps from 2131230824 on the line above to 2131230832, so the seven values in between have
     * no name in this class. Because of gaps like this, code cannot reach one field's value by
     * adding an offset to another's unless both sit inside one unbroken run.
     */
    public final static int bg_blur=2131230832;
    public final static int bg_blur_10=2131230833;
    public final static int bg_blur_4=2131230834;
    public final static int bg_blur_8=2131230835;
    /**
     * Steps of more than one are common in this stretch: 2131230835 to 2131230837 here, then
     * 2131230837 to 2131230840, and 2131230851 to 2131230860 a few lines down. Neighbouring names
     * are not neighbouring numbers.
     */
    public final static int bg_button_contour_black=2131230837;
    public final static int bg_channel_playlist_video_time=2131230840;
    public final static int bg_circle_content=2131230842;
    public final static int bg_content_round_top=2131230844;
    public final static int bg_content_secondary_round=2131230845;
    public final static int bg_content_secondary_round_stroked=2131230846;
    public final static int bg_gradient_down_black=2131230849;
    public final static int bg_gray_rounded_12_channel_favorite=2131230851;
    /**
     * These five share a name stem and hold the consecutive values 2131230860 through 2131230864.
     */
    public final static int bg_reaction_dialog_circle=2131230860;
    public final static int bg_reaction_dialog_circle_with_left=2131230861;
    public final static int bg_reaction_dialog_circle_with_top=2131230862;
    public final static int bg_reaction_dialog_list=2131230863;
    public final static int bg_reaction_dialog_list_black=2131230864;
    /**
     * Skips 2131230865 after 2131230864 on the line above, and the one-step rule breaks again at
     * 2131230870 and 2131230874 below.
     */
    public final static int bg_round_transparent=2131230866;
    public final static int bg_rounded_12_channel_favorite_selected=2131230867;
    public final static int bg_rounded_12_light_gray=2131230868;
    public final static int bg_rounded_75p_gray=2131230870;
    public final static int bg_rounded_8_tv_channel=2131230874;
    public final static int bg_rounded_8_tv_programm=2131230875;
    public final static int bg_rounded_8_tv_programm_selected=2131230876;
    public final static int bg_rounded_accent=2131230877;
    public final static int bg_rounded_accent_disabled=2131230878;
    public final static int bg_rounded_black=2131230880;
    public final static int bg_rounded_black_66=2131230881;
    public final static int bg_rounded_blue=2131230882;
    public final static int bg_rounded_bottom_gray=2131230883;
    public final static int bg_rounded_bottom_white=2131230884;
    public final static int bg_rounded_gray_light=2131230885;
    public final static int bg_rounded_gray_light_8=2131230886;
    public final static int bg_rounded_top_black=2131230888;
    public final static int bg_rounded_top_gray=2131230890;
    public final static int bg_rounded_top_purple=2131230891;
    public final static int bg_rounded_top_white=2131230892;
    public final static int bg_secondary_content_rounded_8=2131230893;
    public final static int bg_shadow_search=2131230894;
    public final static int bg_splash=2131230895;
    public final static int bg_splash_black=2131230896;
    public final static int bg_time_purple=2131230897;
    public final static int bg_widget_rate=2131230900;
    /**
     * The four btn_checkbox_ entries take 2131230901 through 2131230904, and the four btn_radio_
     * entries that follow take 2131230905 through 2131230908.
     */
    public final static int btn_checkbox_checked_mtrl=2131230901;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation=2131230902;
    public final static int btn_checkbox_unchecked_mtrl=2131230903;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation=2131230904;
    public final static int btn_radio_off_mtrl=2131230905;
    public final static int btn_radio_off_to_on_mtrl_animation=2131230906;
    public final static int btn_radio_on_mtrl=2131230907;
    public final static int btn_radio_on_to_off_mtrl_animation=2131230908;
    public final static int button_background_onvideo=2131230909;
    public final static int clip_progress_shadow_horizontal=2131230910;
    public final static int common_full_open_on_phone=2131230911;
    /**
     * The common_google_signin_btn_ names run from 2131230912 to 2131230929: nine with _icon_ and
     * nine with _text_, each nine in the same suffix order.
     */
    public final static int common_google_signin_btn_icon_dark=2131230912;
    public final static int common_google_signin_btn_icon_dark_focused=2131230913;
    public final static int common_google_signin_btn_icon_dark_normal=2131230914;
    public final static int common_google_signin_btn_icon_dark_normal_background=2131230915;
    public final static int common_google_signin_btn_icon_disabled=2131230916;
    public final static int common_google_signin_btn_icon_light=2131230917;
    public final static int common_google_signin_btn_icon_light_focused=2131230918;
    public final static int common_google_signin_btn_icon_light_normal=2131230919;
    public final static int common_google_signin_btn_icon_light_normal_background=2131230920;
    public final static int common_google_signin_btn_text_dark=2131230921;
    public final static int common_google_signin_btn_text_dark_focused=2131230922;
    public final static int common_google_signin_btn_text_dark_normal=2131230923;
    public final static int common_google_signin_btn_text_dark_normal_background=2131230924;
    public final static int common_google_signin_btn_text_disabled=2131230925;
    public final static int common_google_signin_btn_text_light=2131230926;
    public final static int common_google_signin_btn_text_light_focused=2131230927;
    public final static int common_google_signin_btn_text_light_normal=2131230928;
    public final static int common_google_signin_btn_text_light_normal_background=2131230929;
    /**
     * The six design_ entries are 2131230930 through 2131230935, straight after
     * common_full_open_on_phone at 2131230911 and the sign-in block.
     */
    public final static int design_bottom_navigation_item_background=2131230930;
    public final static int design_fab_background=2131230931;
    public final static int design_ic_visibility=2131230932;
    public final static int design_ic_visibility_off=2131230933;
    public final static int design_password_eye=2131230934;
    public final static int design_snackbar_background=2131230935;
    /**
     * The exo_ entries fill 2131230936 through 2131230977 with no gap. The exo_controls_ and
     * exo_icon_ lists repeat many of the same suffixes, yet each field has its own value.
     */
    public final static int exo_controls_fastforward=2131230936;
    public final static int exo_controls_fullscreen_enter=2131230937;
    public final static int exo_controls_fullscreen_exit=2131230938;
    public final static int exo_controls_next=2131230939;
    public final static int exo_controls_pause=2131230940;
    public final static int exo_controls_play=2131230941;
    public final static int exo_controls_previous=2131230942;
    public final static int exo_controls_repeat_all=2131230943;
    public final static int exo_controls_repeat_off=2131230944;
    public final static int exo_controls_repeat_one=2131230945;
    public final static int exo_controls_rewind=2131230946;
    public final static int exo_controls_shuffle_off=2131230947;
    public final static int exo_controls_shuffle_on=2131230948;
    public final static int exo_controls_vr=2131230949;
    public final static int exo_edit_mode_logo=2131230950;
    public final static int exo_icon_circular_play=2131230951;
    public final static int exo_icon_fastforward=2131230952;
    public final static int exo_icon_fullscreen_enter=2131230953;
    public final static int exo_icon_fullscreen_exit=2131230954;
    public final static int exo_icon_next=2131230955;
    public final static int exo_icon_pause=2131230956;
    public final static int exo_icon_play=2131230957;
    public final static int exo_icon_previous=2131230958;
    public final static int exo_icon_repeat_all=2131230959;
    public final static int exo_icon_repeat_off=2131230960;
    public final static int exo_icon_repeat_one=2131230961;
    public final static int exo_icon_rewind=2131230962;
    public final static int exo_icon_shuffle_off=2131230963;
    public final static int exo_icon_shuffle_on=2131230964;
    public final static int exo_icon_stop=2131230965;
    public final static int exo_icon_vr=2131230966;
    public final static int exo_media_action_repeat_all=2131230967;
    public final static int exo_media_action_repeat_off=2131230968;
    public final static int exo_media_action_repeat_one=2131230969;
    public final static int exo_notification_fastforward=2131230970;
    public final static int exo_notification_next=2131230971;
    public final static int exo_notification_pause=2131230972;
    public final static int exo_notification_play=2131230973;
    public final static int exo_notification_previous=2131230974;
    public final static int exo_notification_rewind=2131230975;
    public final static int exo_notification_small_icon=2131230976;
    public final static int exo_notification_stop=2131230977;
    public final static int googleg_disabled_color_18=2131230978;
    public final static int googleg_standard_color_18=2131230979;
    public final static int hover_vertical=2131230981;
    /**
     * From here to the end of the ic_ names, gaps of one to seven values appear between short
     * runs. For example, ic_account is 2131230982 and ic_advertise_close is 2131230984.
     */
    public final static int ic_account=2131230982;
    public final static int ic_advertise_close=2131230984;
    public final static int ic_advertise_cta=2131230985;
    public final static int ic_arrow_down=2131230986;
    public final static int ic_arrow_left=2131230988;
    public final static int ic_arrow_next=2131230989;
    public final static int ic_arrow_right=2131230990;
    public final static int ic_auto_kids=2131230991;
    public final static int ic_auto_movie=2131230992;
    public final static int ic_auto_music=2131230993;
    public final static int ic_auto_news=2131230994;
    public final static int ic_auto_series=2131230995;
    public final static int ic_auto_show=2131230996;
    public final static int ic_auto_trailers=2131230997;
    public final static int ic_block=2131230999;
    public final static int ic_block_red=2131231000;
    public final static int ic_brace_triangle_left=2131231001;
    public final static int ic_brace_triangle_left_white=2131231002;
    public final static int ic_bubble_thumb_down=2131231003;
    public final static int ic_bubble_thumb_up=2131231004;
    public final static int ic_calendar_black_24dp=2131231005;
    /**
     * Follows ic_calendar_black_24dp (2131231005) with a gap of three. The next nine lines are
     * consecutive up to ic_cta_button at 2131231017.
     */
    public final static int ic_channel_logo=2131231009;
    public final static int ic_channel_logo_kids=2131231010;
    public final static int ic_clear=2131231011;
    public final static int ic_clear_black_24dp=2131231012;
    public final static int ic_close=2131231013;
    public final static int ic_close_black=2131231014;
    public final static int ic_collapse=2131231015;
    public final static int ic_correction=2131231016;
    public final static int ic_cta_button=2131231017;
    public final static int ic_discommend_add=2131231019;
    public final static int ic_discommend_delete=2131231020;
    public final static int ic_edit_black_24dp=2131231022;
    public final static int ic_emoji_pitty=2131231023;
    public final static int ic_empty_feed=2131231024;
    public final static int ic_favorite=2131231025;
    public final static int ic_favorite_channel=2131231026;
    public final static int ic_favorite_channel_unchecked=2131231027;
    /**
     * ic_favorite (2131231025) and ic_favourite (2131231028) differ only in spelling, but they are
     * separate fields with different values.
     */
    public final static int ic_favourite=2131231028;
    public final static int ic_fullscreen_enter=2131231029;
    public final static int ic_fullscreen_exit=2131231030;
    public final static int ic_hd=2131231031;
    public final static int ic_hd_white=2131231032;
    public final static int ic_home=2131231033;
    public final static int ic_icon_info_black=2131231034;
    public final static int ic_icon_info_white=2131231035;
    /**
     * Jumps from 2131231035 to 2131231039. Both the keyboard-arrow pair and the launcher pair take
     * consecutive values: 2131231039 to 2131231040 and 2131231041 to 2131231042.
     */
    public final static int ic_keyboard_arrow_left_black_24dp=2131231039;
    public final static int ic_keyboard_arrow_right_black_24dp=2131231040;
    public final static int ic_launcher_background=2131231041;
    public final static int ic_launcher_foreground=2131231042;
    public final static int ic_list=2131231045;
    public final static int ic_list_night=2131231046;
    public final static int ic_logo_with_icon=2131231048;
    public final static int ic_mail=2131231049;
    /**
     * The consecutive run from 2131231051 at ic_mail_watermark continues through ic_next_circle at
     * 2131231073, including all twelve ic_medium_ entries.
     */
    public final static int ic_mail_watermark=2131231051;
    public final static int ic_medium_block_red=2131231052;
    public final static int ic_medium_cast=2131231053;
    public final static int ic_medium_discommend_delete=2131231054;
    public final static int ic_medium_fullscreen_exit=2131231055;
    public final static int ic_medium_pause=2131231056;
    public final static int ic_medium_play=2131231057;
    public final static int ic_medium_send=2131231058;
    public final static int ic_medium_skip_next=2131231059;
    public final static int ic_medium_skip_previous=2131231060;
    public final static int ic_medium_star_empty=2131231061;
    public final static int ic_medium_star_filled=2131231062;
    public final static int ic_medium_tune=2131231063;
    public final static int ic_medium_visibility=2131231064;
    public final static int ic_menu_arrow_down_black_24dp=2131231065;
    public final static int ic_menu_arrow_up_black_24dp=2131231066;
    public final static int ic_more=2131231067;
    public final static int ic_mtrl_checked_circle=2131231068;
    public final static int ic_mtrl_chip_checked_black=2131231069;
    public final static int ic_mtrl_chip_checked_circle=2131231070;
    public final static int ic_mtrl_chip_close_circle=2131231071;
    public final static int ic_next=2131231072;
    public final static int ic_next_circle=2131231073;
    public final static int ic_ok=2131231075;
    public final static int ic_okay=2131231076;
    public final static int ic_pause=2131231078;
    public final static int ic_person=2131231079;
    public final static int ic_picture_in_picture=2131231080;
    public final static int ic_picture_in_picture_white=2131231081;
    public final static int ic_player_rate_dislike=2131231082;
    public final static int ic_player_rate_like=2131231083;
    public final static int ic_player_rate_norm=2131231084;
    public final static int ic_poster_play=2131231085;
    public final static int ic_prev=2131231086;
    public final static int ic_profile=2131231087;
    public final static int ic_rate_dislike=2131231094;
    public final static int ic_rate_dislike_empty=2131231095;
    public final static int ic_rate_dislike_filled=2131231096;
    public final static int ic_rate_like=2131231097;
    public final static int ic_rate_like_empty=2131231098;
    public final static int ic_rate_like_filled=2131231099;
    public final static int ic_rate_norm_empty=2131231100;
    public final static int ic_rate_norm_filled=2131231101;
    public final static int ic_rate_normal=2131231102;
    /**
     * Each rating level has an _empty and a _filled entry. For level N from 1 to 5, empty is
     * 2131231103 + 2(N−1) and filled is empty + 1. For N = 3 that gives 2131231107 and 2131231108,
     * as listed. This pattern comes only from the current order and values; inserting an entry
     * between them would shift it.
     */
    public final static int ic_rating_1_empty=2131231103;
    public final static int ic_rating_1_filled=2131231104;
    public final static int ic_rating_2_empty=2131231105;
    public final static int ic_rating_2_filled=2131231106;
    public final static int ic_rating_3_empty=2131231107;
    public final static int ic_rating_3_filled=2131231108;
    public final static int ic_rating_4_empty=2131231109;
    public final static int ic_rating_4_filled=2131231110;
    public final static int ic_rating_5_empty=2131231111;
    public final static int ic_rating_5_filled=2131231112;
    /**
     * Jumps from 2131231112 to 2131231117. The run then continues one per line through
     * ic_stub_pitty at 2131231127.
     */
    public final static int ic_search=2131231117;
    public final static int ic_search_hint=2131231118;
    public final static int ic_share=2131231119;
    public final static int ic_share_material_22=2131231120;
    public final static int ic_share_material_28=2131231121;
    public final static int ic_share_thin=2131231122;
    public final static int ic_skip=2131231123;
    public final static int ic_smile_placeholder=2131231124;
    public final static int ic_sound=2131231125;
    public final static int ic_stub_critical=2131231126;
    public final static int ic_stub_pitty=2131231127;
    public final static int ic_thumb_down=2131231129;
    public final static int ic_thumb_up=2131231130;
    public final static int ic_thumb_up_solid=2131231131;
    public final static int ic_tiny_question=2131231135;
    public final static int ic_tiny_star=2131231136;
    public final static int ic_tiny_star_empty=2131231137;
    public final static int ic_tiny_star_filled=2131231138;
    public final static int ic_tiny_star_solid=2131231139;
    public final static int ic_tiny_star_white=2131231140;
    public final static int ic_tune=2131231141;
    public final static int ic_tv=2131231142;
    public final static int ic_visibility_no=2131231144;
    public final static int ic_visibility_off=2131231145;
    public final static int ic_visibility_on=2131231146;
    public final static int ic_visibility_yes=2131231147;
    public final static int ic_vk=2131231148;
    public final static int image_hover=2131231149;
    /**
     * Takes 2131231155 in its declaration. The three blank finals below get their values only from
     * the static block, and those values continue this sequence.
     */
    public final static int img_block=2131231155;
    /**
     * A blank final: it has no initializer here, so it is not a constant variable. References from
     * other classes read the field at run time, and that access first triggers initialization of
     * this class. For the same reason it cannot be used where Java needs a compile-time constant,
     * such as a case label or an annotation value. The compiler requires the static block to
     * assign it exactly once.
     */
    public final static int img_block_thin;
    public final static int img_bookmark_empty;
    public final static int img_bookmark_filled;
    /**
     * Continues at 2131231159, one past img_bookmark_filled's value 2131231158 from the static
     * block. So the blank finals keep the same ascending order as the literal fields around them.
     */
    public final static int img_bullet_text=2131231159;
    public final static int img_bullit=2131231160;
    public final static int img_bullit_white=2131231161;
    /**
     * Skips 2131231162 after img_bullit_white at 2131231161, then skips 2131231164 before img_fire
     * on the next line.
     */
    public final static int img_copyright=2131231163;
    public final static int img_fire=2131231165;
    public final static int img_fullscreen_enter=2131231166;
    public final static int img_fullscreen_exit=2131231167;
    public final static int img_fullscreen_exit_kids=2131231168;
    public final static int img_hills=2131231169;
    public final static int img_interface_retry=2131231171;
    public final static int img_ios_next_gray=2131231172;
    public final static int img_label=2131231173;
    public final static int img_label_channel=2131231174;
    public final static int img_label_header=2131231175;
    public final static int img_label_header_icon=2131231176;
    public final static int img_label_header_text=2131231177;
    public final static int img_label_text=2131231178;
    public final static int img_like=2131231179;
    /**
     * Each reaction name is followed by a _2 variant one value higher. For example,
     * img_reaction_angry is 2131231182 and img_reaction_angry_2 is 2131231183. The six pairs cover
     * 2131231182 through 2131231193 without a gap.
     */
    public final static int img_reaction_angry=2131231182;
    public final static int img_reaction_angry_2=2131231183;
    public final static int img_reaction_fire=2131231184;
    public final static int img_reaction_fire_2=2131231185;
    public final static int img_reaction_frustrated=2131231186;
    public final static int img_reaction_frustrated_2=2131231187;
    public final static int img_reaction_happy=2131231188;
    public final static int img_reaction_happy_2=2131231189;
    public final static int img_reaction_shit=2131231190;
    public final static int img_reaction_shit_2=2131231191;
    public final static int img_reaction_smile=2131231192;
    public final static int img_reaction_smile_2=2131231193;
    /**
     * The two rewind entries take 2131231195 and 2131231196, skipping 2131231194 after the
     * reaction pairs.
     */
    public final static int img_rewind_minus_15=2131231195;
    public final static int img_rewind_plus_15=2131231196;
    public final static int img_smile_happy_black=2131231197;
    public final static int img_smile_happy_white=2131231198;
    /**
     * After img_splash_bottom at 2131231199, the next value used is 2131231202 on img_splash_mail,
     * leaving two unnamed values.
     */
    public final static int img_splash_bottom=2131231199;
    public final static int img_splash_mail=2131231202;
    public final static int img_thumb_up=2131231203;
    public final static int img_tiny_menu=2131231205;
    public final static int img_tune=2131231206;
    /**
     * img_unblock takes 2131231207. Its blank-final companion below is assigned 2131231208 in the
     * static block, the next value up.
     */
    public final static int img_unblock=2131231207;
    /**
     * Same blank-final rules as img_block_thin: it has no compile-time constant value, it is read
     * at run time, and it must be assigned exactly once in the static block.
     */
    public final static int img_unblock_thin;
    public final static int mtrl_dialog_background=2131231214;
    public final static int mtrl_dropdown_arrow=2131231215;
    public final static int mtrl_ic_arrow_drop_down=2131231216;
    public final static int mtrl_ic_arrow_drop_up=2131231217;
    public final static int mtrl_ic_cancel=2131231218;
    public final static int mtrl_ic_error=2131231219;
    public final static int mtrl_popupmenu_background=2131231220;
    public final static int mtrl_popupmenu_background_dark=2131231221;
    public final static int mtrl_tabs_default_indicator=2131231222;
    public final static int navigation_empty_icon=2131231223;
    /**
     * The notification_ and notify_ entries occupy 2131231224 through 2131231235 in declaration
     * order, in the middle of the consecutive run.
     */
    public final static int notification_action_background=2131231224;
    public final static int notification_bg=2131231225;
    public final static int notification_bg_low=2131231226;
    public final static int notification_bg_low_normal=2131231227;
    public final static int notification_bg_low_pressed=2131231228;
    public final static int notification_bg_normal=2131231229;
    public final static int notification_bg_normal_pressed=2131231230;
    public final static int notification_icon_background=2131231231;
    public final static int notification_template_icon_bg=2131231232;
    public final static int notification_template_icon_low_bg=2131231233;
    public final static int notification_tile_bg=2131231234;
    public final static int notify_panel_notification_icon_bg=2131231235;
    public final static int ripple_gray=2131231236;
    public final static int ripple_pip=2131231237;
    public final static int ripple_primary=2131231238;
    public final static int ripple_rounded_12=2131231239;
    public final static int ripple_rounded_12_stroked=2131231240;
    public final static int ripple_rounded_accent=2131231241;
    public final static int ripple_rounded_accent_disabled=2131231242;
    public final static int ripple_rounded_edged_black=2131231243;
    public final static int ripple_rounded_edged_white=2131231244;
    /**
     * Skips 2131231245 after ripple_rounded_edged_white. From here through seekbar_tick the eight
     * values are consecutive again.
     */
    public final static int ripple_rounded_stroked_gray=2131231246;
    public final static int ripple_secondary=2131231247;
    public final static int ripple_transparent=2131231248;
    public final static int seekbar=2131231249;
    public final static int seekbar_dash_line=2131231250;
    public final static int seekbar_solid_line=2131231251;
    public final static int seekbar_thumb=2131231252;
    public final static int seekbar_tick=2131231253;
    /**
     * Skips 2131231254 after seekbar_tick. The three shadow_circle_ entries are 2131231255 through
     * 2131231257.
     */
    public final static int shadow_circle_brown=2131231255;
    public final static int shadow_circle_red=2131231256;
    public final static int shadow_circle_yellow=2131231257;
    /**
     * Jumps from 2131231257 to 2131231262, leaving four unnamed values.
     */
    public final static int statelist_bullet_text=2131231262;
    public final static int statelist_bullit=2131231263;
    public final static int statelist_progress_horizontal=2131231264;
    /**
     * For N from 1 to 5, statelist_rate_N equals 2131231264 + N. For example, statelist_rate_4 is
     * 2131231268. The dislike, like and norm variants follow at 2131231270 through 2131231272.
     */
    public final static int statelist_rate_1=2131231265;
    public final static int statelist_rate_2=2131231266;
    public final static int statelist_rate_3=2131231267;
    public final static int statelist_rate_4=2131231268;
    public final static int statelist_rate_5=2131231269;
    public final static int statelist_rate_dislike=2131231270;
    public final static int statelist_rate_like=2131231271;
    public final static int statelist_rate_norm=2131231272;
    /**
     * Skips 2131231273 after statelist_rate_norm. The rest of the class, through
     * tooltip_frame_light, is one consecutive run from 2131231274.
     */
    public final static int statelist_ripple_rounded_accent=2131231274;
    public final static int statelist_rounded_stroked_gray=2131231275;
    public final static int statelist_switch_thumb=2131231276;
    public final static int statelist_switch_track=2131231277;
    public final static int statelist_switch_track_preferences=2131231278;
    public final static int statelist_thumb_up=2131231279;
    public final static int statelist_visibility=2131231280;
    public final static int switch_track=2131231281;
    public final static int test_custom_background=2131231282;
    public final static int tooltip_frame_dark=2131231283;
    /**
     * At 2131231284 this is the largest value in the class.
     */
    public final static int tooltip_frame_light=2131231284;

    static{
        // The static initializer runs once, when the class is initialized, and before that any
        // other code reads the four blank finals. It fills the three values between img_block
        // (2131231155) and img_bullet_text (2131231159) in declaration order. A second assignment
        // to any of these fields, or an initializer added at its declaration, would not compile.
        img_block_thin=2131231156;
        img_bookmark_empty=2131231157;
        img_bookmark_filled=2131231158;
        // Gives img_unblock_thin 2131231208, one past img_unblock's 2131231207, and still below
        // mtrl_dialog_background's 2131231214. This keeps the whole list strictly ascending.
        img_unblock_thin=2131231208;
    }
}
