/*
 * Defines int ids for drawables, one public static final field each, for other code to read
 * wherever a drawable id is expected. Every field except ic_stub_critical and ic_stub_pitty has a
 * literal initializer. That makes it a compile-time constant, which the Java compiler copies into
 * each class that reads it. Those two fields get their values in the static block at the end, so
 * they are read from this class at run time. No field reads another, and no call order is
 * involved.
 */
package ru.pelraro.channel.features.search;

/**
 * Drawable resource ids.
 */
public final class DrawableResourceIds {

    // Assigned in the static block, so these are not compile-time constants.
    public static final int ic_stub_critical;
    /**
     * Java requires the static block to assign this blank final exactly once. The first outside
     * read of this field, or of ic_stub_critical, triggers the class's static initialization
     * before 2131231127 is returned.
     */
    public static final int ic_stub_pitty;
    /**
     * This field has a literal initializer, so it is a constant expression, unlike the two stub
     * fields above. It can be a switch case label or an annotation argument, and each reader
     * stores its own copy of 2131231223.
     */
    public static final int navigation_empty_icon = 2131231223;


    /**
     * These ids differ by exactly one (2131230823 and 2131230824). That holds for these two values
     * only, so naming both fields keeps a hide/show toggle correct even if either value changes.
     */
    public static final int avd_hide_password = 2131230823;
    public static final int avd_show_password = 2131230824;
    /**
     * The suffix number does not track id order. bg_blur_10 is 2131230833 while bg_blur_4 is
     * 2131230834, so sorting these fields by suffix gives a different sequence from sorting by
     * value.
     */
    public static final int bg_blur = 2131230832;
    public static final int bg_blur_10 = 2131230833;
    public static final int bg_blur_4 = 2131230834;
    public static final int bg_blur_8 = 2131230835;


    /**
     * Changing a literal such as 2131230837 here reaches only classes compiled afterwards. A class
     * compiled earlier keeps the old number in its own bytecode, because constant fields are
     * inlined.
     */
    public static final int bg_button_contour_black = 2131230837;
    public static final int bg_channel_playlist_video_time = 2131230840;
    public static final int bg_circle_content = 2131230842;
    public static final int bg_content_round_top = 2131230844;
    public static final int bg_content_secondary_round = 2131230845;
    public static final int bg_content_secondary_round_stroked = 2131230846;


    /**
     * The values ascend within this block, from 2131230849 to 2131230863, but the steps between
     * neighbours vary (2, 9, 1). So no id here can be derived from the one above it.
     */
    public static final int bg_gradient_down_black = 2131230849;
    public static final int bg_gray_rounded_12_channel_favorite = 2131230851;
    /**
     * The four bg_reaction_dialog ids run 2131230860 to 2131230863 in declaration order, and the
     * black list variant declared below continues the run at 2131230864.
     */
    public static final int bg_reaction_dialog_circle = 2131230860;
    public static final int bg_reaction_dialog_circle_with_left = 2131230861;
    public static final int bg_reaction_dialog_circle_with_top = 2131230862;
    public static final int bg_reaction_dialog_list = 2131230863;


    /**
     * Blank-line groups do not follow value runs: this first entry, 2131230864, is the successor
     * of bg_reaction_dialog_list in the block above.
     */
    public static final int bg_reaction_dialog_list_black = 2131230864;
    public static final int bg_round_transparent = 2131230866;
    public static final int bg_rounded_12_channel_favorite_selected = 2131230867;
    public static final int bg_rounded_12_light_gray = 2131230868;
    public static final int bg_rounded_75p_gray = 2131230870;
    public static final int bg_rounded_8_tv_channel = 2131230874;


    /**
     * The plain and selected tv_programm backgrounds are adjacent, 2131230875 and 2131230876. Code
     * that swaps between them still reads both fields by name.
     */
    public static final int bg_rounded_8_tv_programm = 2131230875;
    public static final int bg_rounded_8_tv_programm_selected = 2131230876;
    /**
     * The accent background and its disabled form are 2131230877 and 2131230878. The matching
     * ripple pair further down is 2131231241 and 2131231242, so these are separate ids, not
     * offsets of one another.
     */
    public static final int bg_rounded_accent = 2131230877;
    public static final int bg_rounded_accent_disabled = 2131230878;
    public static final int bg_rounded_black = 2131230880;
    public static final int bg_rounded_black_66 = 2131230881;


    public static final int bg_rounded_blue = 2131230882;
    public static final int bg_rounded_bottom_gray = 2131230883;
    public static final int bg_rounded_bottom_white = 2131230884;
    public static final int bg_rounded_gray_light = 2131230885;
    public static final int bg_rounded_gray_light_8 = 2131230886;


    /**
     * Among the rounded_top backgrounds, black is 2131230888 and gray is 2131230890, while purple
     * and white follow at 2131230891 and 2131230892.
     */
    public static final int bg_rounded_top_black = 2131230888;
    public static final int bg_rounded_top_gray = 2131230890;
    public static final int bg_rounded_top_purple = 2131230891;
    public static final int bg_rounded_top_white = 2131230892;
    public static final int bg_secondary_content_rounded_8 = 2131230893;
    public static final int bg_shadow_search = 2131230894;


    /**
     * bg_splash and bg_splash_black are 2131230895 and 2131230896.
     */
    public static final int bg_splash = 2131230895;
    public static final int bg_splash_black = 2131230896;
    public static final int bg_time_purple = 2131230897;
    public static final int bg_widget_rate = 2131230900;


    /**
     * Value order and declaration order interleave across the file. bg_widget_rate above is
     * 2131230900, and the ids from 2131230901 to 2131230979 belong to btn_, common_, design_, exo_
     * and googleg_ fields declared near the end. gray_border resumes here at 2131230980.
     */
    public static final int gray_border = 2131230980;
    public static final int hover_vertical = 2131230981;
    public static final int ic_account = 2131230982;
    public static final int ic_advertise_close = 2131230984;
    public static final int ic_advertise_cta = 2131230985;
    public static final int ic_arrow_down = 2131230986;


    public static final int ic_arrow_drop_down_black = 2131230987;
    public static final int ic_arrow_left = 2131230988;
    public static final int ic_arrow_next = 2131230989;
    public static final int ic_arrow_right = 2131230990;
    /**
     * The seven ic_auto ids run 2131230991 to 2131230997 without a break. In this run,
     * alphabetical order of the names matches ascending value order.
     */
    public static final int ic_auto_kids = 2131230991;
    public static final int ic_auto_movie = 2131230992;


    public static final int ic_auto_music = 2131230993;
    public static final int ic_auto_news = 2131230994;
    public static final int ic_auto_series = 2131230995;
    public static final int ic_auto_show = 2131230996;
    public static final int ic_auto_trailers = 2131230997;


    /**
     * ic_block is 2131230999 and ic_block_red is 2131231000. The red variant crosses a thousands
     * boundary in the low digits, which matters only to code that compares values textually.
     */
    public static final int ic_block = 2131230999;
    public static final int ic_block_red = 2131231000;
    public static final int ic_brace_triangle_left = 2131231001;
    public static final int ic_brace_triangle_left_white = 2131231002;
    public static final int ic_bubble_thumb_down = 2131231003;
    public static final int ic_bubble_thumb_up = 2131231004;


    public static final int ic_calendar_black_24dp = 2131231005;


    /**
     * The channel logo and its kids variant are adjacent ids, 2131231009 and 2131231010.
     */
    public static final int ic_channel_logo = 2131231009;
    public static final int ic_channel_logo_kids = 2131231010;
    public static final int ic_clear = 2131231011;
    public static final int ic_clear_black_24dp = 2131231012;
    public static final int ic_close = 2131231013;
    public static final int ic_close_black = 2131231014;


    public static final int ic_collapse = 2131231015;
    public static final int ic_correction = 2131231016;
    public static final int ic_cta_button = 2131231017;
    public static final int ic_discommend_add = 2131231019;
    public static final int ic_discommend_delete = 2131231020;


    /**
     * ic_favorite (2131231025) is a different field from ic_favourite (2131231028) further down.
     * Picking one spelling yields a different id from the other.
     */
    public static final int ic_edit_black_24dp = 2131231022;
    public static final int ic_emoji_pitty = 2131231023;
    public static final int ic_empty_feed = 2131231024;
    public static final int ic_favorite = 2131231025;
    public static final int ic_favorite_channel = 2131231026;
    public static final int ic_favorite_channel_unchecked = 2131231027;


    /**
     * ic_favourite is not an alias of ic_favorite: its value is 2131231028, three above
     * 2131231025.
     */
    public static final int ic_favourite = 2131231028;
    public static final int ic_fullscreen_enter = 2131231029;
    public static final int ic_fullscreen_exit = 2131231030;
    /**
     * The HD icon and its white form are 2131231031 and 2131231032. The two info icons below
     * follow the same black/white adjacency at 2131231034 and 2131231035.
     */
    public static final int ic_hd = 2131231031;
    public static final int ic_hd_white = 2131231032;
    public static final int ic_home = 2131231033;


    public static final int ic_icon_info_black = 2131231034;
    public static final int ic_icon_info_white = 2131231035;


    public static final int ic_keyboard_arrow_left_black_24dp = 2131231039;
    public static final int ic_keyboard_arrow_right_black_24dp = 2131231040;
    public static final int ic_launcher_background = 2131231041;
    public static final int ic_launcher_foreground = 2131231042;
    /**
     * This field is declared before ic_list yet holds the larger value, 2131231046 against
     * 2131231045. Code that assumes fields appear in ascending value order breaks here.
     */
    public static final int ic_list_night = 2131231046;


    /**
     * At 2131231045, this field sits one below ic_list_night, despite being declared after it.
     */
    public static final int ic_list = 2131231045;


    /**
     * ic_mail is 2131231049 and ic_mail_watermark is 2131231051, so these two are not adjacent.
     */
    public static final int ic_logo_with_icon = 2131231048;
    public static final int ic_mail = 2131231049;
    public static final int ic_mail_watermark = 2131231051;
    /**
     * The ic_medium ids span this block and the next two without a break, from 2131231052 for
     * ic_medium_block_red to 2131231064 for ic_medium_visibility.
     */
    public static final int ic_medium_block_red = 2131231052;
    public static final int ic_medium_cast = 2131231053;
    public static final int ic_medium_discommend_delete = 2131231054;


    public static final int ic_medium_fullscreen_exit = 2131231055;
    public static final int ic_medium_pause = 2131231056;
    public static final int ic_medium_play = 2131231057;
    public static final int ic_medium_send = 2131231058;
    public static final int ic_medium_skip_next = 2131231059;
    public static final int ic_medium_skip_previous = 2131231060;


    /**
     * The empty and filled medium stars are 2131231061 and 2131231062. The tiny-star fields
     * further down have their own separate values.
     */
    public static final int ic_medium_star_empty = 2131231061;
    public static final int ic_medium_star_filled = 2131231062;
    public static final int ic_medium_tune = 2131231063;
    public static final int ic_medium_visibility = 2131231064;
    public static final int ic_menu_arrow_down_black_24dp = 2131231065;
    public static final int ic_menu_arrow_up_black_24dp = 2131231066;


    public static final int ic_more = 2131231067;
    public static final int ic_mtrl_checked_circle = 2131231068;
    public static final int ic_mtrl_chip_checked_black = 2131231069;
    public static final int ic_mtrl_chip_checked_circle = 2131231070;
    public static final int ic_mtrl_chip_close_circle = 2131231071;


    /**
     * Like the ic_list pair, this field is declared first but is the larger: ic_next_circle is
     * 2131231073 and ic_next is 2131231072.
     */
    public static final int ic_next_circle = 2131231073;
    public static final int ic_next = 2131231072;


    /**
     * ic_ok (2131231075) and ic_okay (2131231076) are distinct ids despite the similar names.
     */
    public static final int ic_ok = 2131231075;
    public static final int ic_okay = 2131231076;
    public static final int ic_pause = 2131231078;
    public static final int ic_person = 2131231079;
    public static final int ic_picture_in_picture = 2131231080;
    public static final int ic_picture_in_picture_white = 2131231081;
    /**
     * The three player_rate ids run dislike, like, norm at 2131231082, 2131231083 and 2131231084.
     */
    public static final int ic_player_rate_dislike = 2131231082;
    public static final int ic_player_rate_like = 2131231083;
    public static final int ic_player_rate_norm = 2131231084;
    public static final int ic_poster_play = 2131231085;


    /**
     * ic_prev is 2131231086 while ic_next is 2131231072, so the previous and next icons are not a
     * numeric pair.
     */
    public static final int ic_prev = 2131231086;


    public static final int ic_profile = 2131231087;


    /**
     * The base ic_rate_dislike id, 2131231094, is declared after its empty and filled forms
     * (2131231095, 2131231096). ic_rate_like repeats this at 2131231097 with its forms at
     * 2131231098 and 2131231099.
     */
    public static final int ic_rate_dislike_empty = 2131231095;
    public static final int ic_rate_dislike_filled = 2131231096;
    public static final int ic_rate_dislike = 2131231094;
    public static final int ic_rate_like_empty = 2131231098;
    public static final int ic_rate_like_filled = 2131231099;
    public static final int ic_rate_like = 2131231097;


    /**
     * The norm set has no base field named like the others. ic_rate_normal, spelled out in full,
     * comes after norm_filled at 2131231102.
     */
    public static final int ic_rate_norm_empty = 2131231100;
    public static final int ic_rate_norm_filled = 2131231101;
    public static final int ic_rate_normal = 2131231102;
    /**
     * For rating N from 1 to 5, empty is 2131231101 + 2N and filled is 2131231102 + 2N. For N = 1
     * this gives 2131231103 and 2131231104, and for N = 5 it gives 2131231111 and 2131231112,
     * matching every field in this run.
     */
    public static final int ic_rating_1_empty = 2131231103;
    public static final int ic_rating_1_filled = 2131231104;
    public static final int ic_rating_2_empty = 2131231105;


    public static final int ic_rating_2_filled = 2131231106;
    public static final int ic_rating_3_empty = 2131231107;
    public static final int ic_rating_3_filled = 2131231108;
    public static final int ic_rating_4_empty = 2131231109;
    public static final int ic_rating_4_filled = 2131231110;
    public static final int ic_rating_5_empty = 2131231111;


    public static final int ic_rating_5_filled = 2131231112;
    /**
     * ic_search and ic_search_hint are adjacent at 2131231117 and 2131231118.
     */
    public static final int ic_search = 2131231117;
    public static final int ic_search_hint = 2131231118;
    public static final int ic_share = 2131231119;
    public static final int ic_share_material_22 = 2131231120;
    public static final int ic_share_material_28 = 2131231121;


    public static final int ic_share_thin = 2131231122;
    /**
     * ic_sound is 2131231125. The two stub ids set in the static block, 2131231126 and 2131231127,
     * fall between it and ic_thumb_down at 2131231129.
     */
    public static final int ic_skip = 2131231123;
    public static final int ic_smile_placeholder = 2131231124;
    public static final int ic_sound = 2131231125;
    public static final int ic_thumb_down = 2131231129;
    public static final int ic_thumb_up = 2131231130;


    public static final int ic_thumb_up_solid = 2131231131;
    /**
     * The six tiny-star and tiny-question ids run 2131231135 to 2131231140 across this block and
     * the next.
     */
    public static final int ic_tiny_question = 2131231135;
    public static final int ic_tiny_star = 2131231136;
    public static final int ic_tiny_star_empty = 2131231137;
    public static final int ic_tiny_star_filled = 2131231138;
    public static final int ic_tiny_star_solid = 2131231139;


    public static final int ic_tiny_star_white = 2131231140;
    public static final int ic_tune = 2131231141;
    public static final int ic_tv = 2131231142;
    /**
     * The four visibility ids go no, off, on, yes at 2131231144 through 2131231147, and the on/off
     * pair is adjacent at 2131231145 and 2131231146.
     */
    public static final int ic_visibility_no = 2131231144;
    public static final int ic_visibility_off = 2131231145;


    public static final int ic_visibility_on = 2131231146;
    public static final int ic_visibility_yes = 2131231147;
    public static final int ic_vk = 2131231148;
    public static final int image_hover = 2131231149;


    /**
     * The block and unblock images are not neighbours. img_block and img_block_thin are 2131231155
     * and 2131231156, while the unblock pair below is 2131231207 and 2131231208.
     */
    public static final int img_block = 2131231155;
    public static final int img_block_thin = 2131231156;
    public static final int img_bookmark_empty = 2131231157;
    public static final int img_bookmark_filled = 2131231158;
    public static final int img_bullet_text = 2131231159;
    /**
     * img_bullit and img_bullet_text are separate fields with separate ids, 2131231160 and
     * 2131231159. They stay spelled as declared.
     */
    public static final int img_bullit = 2131231160;


    public static final int img_bullit_white = 2131231161;


    public static final int img_copyright = 2131231163;


    public static final int img_fire = 2131231165;


    /**
     * The fullscreen enter/exit images run 2131231166 to 2131231168. These are different ids from
     * the ic_fullscreen pair at 2131231029 and 2131231030.
     */
    public static final int img_fullscreen_enter = 2131231166;
    public static final int img_fullscreen_exit = 2131231167;
    public static final int img_fullscreen_exit_kids = 2131231168;


    public static final int img_hills = 2131231169;


    public static final int img_interface_retry = 2131231171;


    public static final int img_ios_next_gray = 2131231172;
    public static final int img_label = 2131231173;
    public static final int img_label_channel = 2131231174;
    public static final int img_label_header = 2131231175;
    public static final int img_label_header_icon = 2131231176;
    public static final int img_label_header_text = 2131231177;


    public static final int img_label_text = 2131231178;
    public static final int img_like = 2131231179;


    /**
     * In declaration order, each reaction k from 0 to 5 has a base id of 2131231182 + 2k, and its
     * _2 form is one more. For example, happy is k = 3: 2131231188 and 2131231189.
     */
    public static final int img_reaction_angry = 2131231182;
    public static final int img_reaction_angry_2 = 2131231183;
    public static final int img_reaction_fire = 2131231184;
    public static final int img_reaction_fire_2 = 2131231185;
    public static final int img_reaction_frustrated = 2131231186;
    public static final int img_reaction_frustrated_2 = 2131231187;


    public static final int img_reaction_happy = 2131231188;
    public static final int img_reaction_happy_2 = 2131231189;
    public static final int img_reaction_shit = 2131231190;
    public static final int img_reaction_shit_2 = 2131231191;
    public static final int img_reaction_smile = 2131231192;
    public static final int img_reaction_smile_2 = 2131231193;


    /**
     * The minus-15 and plus-15 rewind images are adjacent, 2131231195 and 2131231196.
     */
    public static final int img_rewind_minus_15 = 2131231195;


    public static final int img_rewind_plus_15 = 2131231196;


    /**
     * The happy smiles are 2131231197 for black and 2131231198 for white.
     */
    public static final int img_smile_happy_black = 2131231197;
    public static final int img_smile_happy_white = 2131231198;


    /**
     * The two splash images are 2131231199 and 2131231202, so they are not adjacent.
     */
    public static final int img_splash_bottom = 2131231199;

    public static final int img_splash_mail = 2131231202;
    public static final int img_thumb_up = 2131231203;


    public static final int img_tiny_menu = 2131231205;
    public static final int img_tune = 2131231206;
    public static final int img_unblock = 2131231207;
    public static final int img_unblock_thin = 2131231208;


    /**
     * The four libnotify ids run 2131231209 to 2131231212, directly after img_unblock_thin at
     * 2131231208.
     */
    public static final int libnotify_button_with_round_corner = 2131231209;
    public static final int libnotify_close_button = 2131231210;
    public static final int libnotify_default_icon = 2131231211;
    public static final int libnotify_ic_open_in_new = 2131231212;


    /**
     * The mtrl ids run 2131231214 to 2131231222. The next value, 2131231223, is
     * navigation_empty_icon, declared near the top of the class.
     */
    public static final int mtrl_dialog_background = 2131231214;
    public static final int mtrl_dropdown_arrow = 2131231215;
    public static final int mtrl_ic_arrow_drop_down = 2131231216;
    public static final int mtrl_ic_arrow_drop_up = 2131231217;
    public static final int mtrl_ic_cancel = 2131231218;
    public static final int mtrl_ic_error = 2131231219;
    public static final int mtrl_popupmenu_background = 2131231220;
    public static final int mtrl_popupmenu_background_dark = 2131231221;
    public static final int mtrl_tabs_default_indicator = 2131231222;


    /**
     * The twelve notification ids form one unbroken run, 2131231224 to 2131231235, in declaration
     * order.
     */
    public static final int notification_action_background = 2131231224;
    public static final int notification_bg = 2131231225;
    public static final int notification_bg_low = 2131231226;
    public static final int notification_bg_low_normal = 2131231227;
    public static final int notification_bg_low_pressed = 2131231228;
    public static final int notification_bg_normal = 2131231229;
    public static final int notification_bg_normal_pressed = 2131231230;
    public static final int notification_icon_background = 2131231231;
    public static final int notification_template_icon_bg = 2131231232;
    public static final int notification_template_icon_low_bg = 2131231233;
    public static final int notification_tile_bg = 2131231234;
    public static final int notify_panel_notification_icon_bg = 2131231235;


    /**
     * The ripple ids run 2131231236 to 2131231244, then continue at 2131231246 to 2131231248 from
     * ripple_rounded_stroked_gray on.
     */
    public static final int ripple_gray = 2131231236;


    public static final int ripple_pip = 2131231237;


    public static final int ripple_primary = 2131231238;


    public static final int ripple_rounded_12 = 2131231239;
    public static final int ripple_rounded_12_stroked = 2131231240;
    public static final int ripple_rounded_accent = 2131231241;
    public static final int ripple_rounded_accent_disabled = 2131231242;
    public static final int ripple_rounded_edged_black = 2131231243;
    public static final int ripple_rounded_edged_white = 2131231244;


    public static final int ripple_rounded_stroked_gray = 2131231246;
    public static final int ripple_secondary = 2131231247;


    public static final int ripple_transparent = 2131231248;


    /**
     * The five seekbar ids are consecutive, 2131231249 to 2131231253.
     */
    public static final int seekbar = 2131231249;
    public static final int seekbar_dash_line = 2131231250;
    public static final int seekbar_solid_line = 2131231251;
    public static final int seekbar_thumb = 2131231252;
    public static final int seekbar_tick = 2131231253;


    /**
     * The three shadow circles are 2131231255, 2131231256 and 2131231257.
     */
    public static final int shadow_circle_brown = 2131231255;
    public static final int shadow_circle_red = 2131231256;
    public static final int shadow_circle_yellow = 2131231257;


    public static final int statelist_bullet_text = 2131231262;
    public static final int statelist_bullit = 2131231263;
    public static final int statelist_progress_horizontal = 2131231264;
    /**
     * Here statelist_rate_N is 2131231264 + N, so N = 1 gives 2131231265 and N = 5 gives
     * 2131231269. These are not the ic_rating values at 2131231103 and up.
     */
    public static final int statelist_rate_1 = 2131231265;
    public static final int statelist_rate_2 = 2131231266;
    public static final int statelist_rate_3 = 2131231267;


    public static final int statelist_rate_4 = 2131231268;
    public static final int statelist_rate_5 = 2131231269;
    public static final int statelist_rate_dislike = 2131231270;
    public static final int statelist_rate_like = 2131231271;
    /**
     * The three state-list rate ids (dislike, like, norm) are 2131231270 to 2131231272, mirroring
     * the like/dislike/norm icon sets at different values.
     */
    public static final int statelist_rate_norm = 2131231272;

    public static final int statelist_ripple_rounded_accent = 2131231274;
    public static final int statelist_rounded_stroked_gray = 2131231275;
    public static final int statelist_switch_thumb = 2131231276;
    public static final int statelist_switch_track = 2131231277;
    public static final int statelist_switch_track_preferences = 2131231278;
    public static final int statelist_thumb_up = 2131231279;


    public static final int statelist_visibility = 2131231280;

    /**
     * switch_track (2131231281) is not statelist_switch_track (2131231277). The two are separate
     * fields with separate values.
     */
    public static final int switch_track = 2131231281;
    public static final int test_custom_background = 2131231282;
    /**
     * The tooltip pair is 2131231283 and 2131231284. The latter is the largest value in the class
     * and is still far below Integer.MAX_VALUE (2147483647), so ordinary int comparison and
     * subtraction between these ids cannot overflow.
     */
    public static final int tooltip_frame_dark = 2131231283;
    public static final int tooltip_frame_light = 2131231284;
    /**
     * This is the smallest value in the class, 2131230737, yet it is declared after the largest.
     * Finding the minimum or maximum id means checking every field, not the first or last one
     * declared.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230737;
    public static final int abc_action_bar_item_background_material = 2131230738;
    public static final int abc_btn_borderless_material = 2131230739;
    public static final int abc_btn_check_material = 2131230740;
    public static final int abc_btn_check_material_anim = 2131230741;
    /**
     * The check_to_on frames 000 and 015 are adjacent ids, 2131230742 and 2131230743. The radio
     * pair below repeats this at 2131230748 and 2131230749.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230742;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230743;
    public static final int abc_btn_colored_material = 2131230744;
    public static final int abc_btn_default_mtrl_shape = 2131230745;
    public static final int abc_btn_radio_material = 2131230746;
    public static final int abc_btn_radio_material_anim = 2131230747;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230748;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230749;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230750;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230751;
    public static final int abc_cab_background_internal_bg = 2131230752;
    public static final int abc_cab_background_top_material = 2131230753;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230754;
    public static final int abc_control_background_material = 2131230755;
    public static final int abc_dialog_material_background = 2131230756;
    public static final int abc_edit_text_material = 2131230757;
    public static final int abc_ic_ab_back_material = 2131230758;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230759;
    public static final int abc_ic_clear_material = 2131230760;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230761;
    public static final int abc_ic_go_search_api_material = 2131230762;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230763;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230764;
    public static final int abc_ic_menu_overflow_material = 2131230765;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230766;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230767;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230768;
    public static final int abc_ic_search_api_material = 2131230769;
    /**
     * The star icons run full 16, 36, 48 then half 16, 36, 48 at 2131230770 through 2131230775.
     */
    public static final int abc_ic_star_black_16dp = 2131230770;
    public static final int abc_ic_star_black_36dp = 2131230771;
    public static final int abc_ic_star_black_48dp = 2131230772;
    public static final int abc_ic_star_half_black_16dp = 2131230773;
    public static final int abc_ic_star_half_black_36dp = 2131230774;
    public static final int abc_ic_star_half_black_48dp = 2131230775;
    public static final int abc_ic_voice_search_api_material = 2131230776;
    public static final int abc_item_background_holo_dark = 2131230777;
    public static final int abc_item_background_holo_light = 2131230778;
    public static final int abc_list_divider_material = 2131230779;
    public static final int abc_list_divider_mtrl_alpha = 2131230780;
    public static final int abc_list_focused_holo = 2131230781;
    public static final int abc_list_longpressed_holo = 2131230782;
    public static final int abc_list_pressed_holo_dark = 2131230783;
    public static final int abc_list_pressed_holo_light = 2131230784;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230785;
    public static final int abc_list_selector_background_transition_holo_light = 2131230786;
    public static final int abc_list_selector_disabled_holo_dark = 2131230787;
    public static final int abc_list_selector_disabled_holo_light = 2131230788;
    public static final int abc_list_selector_holo_dark = 2131230789;
    public static final int abc_list_selector_holo_light = 2131230790;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230791;
    public static final int abc_popup_background_mtrl_mult = 2131230792;
    public static final int abc_ratingbar_indicator_material = 2131230793;
    public static final int abc_ratingbar_material = 2131230794;
    public static final int abc_ratingbar_small_material = 2131230795;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230796;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230797;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230798;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230799;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230800;
    public static final int abc_seekbar_thumb_material = 2131230801;
    public static final int abc_seekbar_tick_mark_material = 2131230802;
    public static final int abc_seekbar_track_material = 2131230803;
    public static final int abc_spinner_mtrl_am_alpha = 2131230804;
    public static final int abc_spinner_textfield_background_material = 2131230805;
    public static final int abc_switch_thumb_material = 2131230806;
    public static final int abc_switch_track_mtrl_alpha = 2131230807;
    public static final int abc_tab_indicator_material = 2131230808;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230809;
    public static final int abc_text_cursor_material = 2131230810;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230811;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230812;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230813;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230814;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230815;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230816;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230817;
    public static final int abc_textfield_default_mtrl_alpha = 2131230818;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230819;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230820;
    public static final int abc_textfield_search_material = 2131230821;
    public static final int abc_vector_test = 2131230822;
    /**
     * btn_checkbox_checked_mtrl at 2131230901 directly follows bg_widget_rate (2131230900),
     * declared far above. The btn_ ids continue to 2131230908.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230901;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230902;
    public static final int btn_checkbox_unchecked_mtrl = 2131230903;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230904;
    public static final int btn_radio_off_mtrl = 2131230905;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230906;
    public static final int btn_radio_on_mtrl = 2131230907;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230908;
    public static final int button_background_onvideo = 2131230909;
    public static final int clip_progress_shadow_horizontal = 2131230910;
    /**
     * The nineteen common_google_signin ids run 2131230911 to 2131230929, followed by the design
     * ids at 2131230930 to 2131230935.
     */
    public static final int common_full_open_on_phone = 2131230911;
    public static final int common_google_signin_btn_icon_dark = 2131230912;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230913;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230914;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230915;
    public static final int common_google_signin_btn_icon_disabled = 2131230916;
    public static final int common_google_signin_btn_icon_light = 2131230917;
    public static final int common_google_signin_btn_icon_light_focused = 2131230918;
    public static final int common_google_signin_btn_icon_light_normal = 2131230919;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230920;
    public static final int common_google_signin_btn_text_dark = 2131230921;
    public static final int common_google_signin_btn_text_dark_focused = 2131230922;
    public static final int common_google_signin_btn_text_dark_normal = 2131230923;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230924;
    public static final int common_google_signin_btn_text_disabled = 2131230925;
    public static final int common_google_signin_btn_text_light = 2131230926;
    public static final int common_google_signin_btn_text_light_focused = 2131230927;
    public static final int common_google_signin_btn_text_light_normal = 2131230928;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230929;
    public static final int design_bottom_navigation_item_background = 2131230930;
    public static final int design_fab_background = 2131230931;
    public static final int design_ic_visibility = 2131230932;
    public static final int design_ic_visibility_off = 2131230933;
    public static final int design_password_eye = 2131230934;
    public static final int design_snackbar_background = 2131230935;
    /**
     * The exo ids form one run from 2131230936 to 2131230977, covering the controls, icon,
     * media_action and notification groups in declaration order.
     */
    public static final int exo_controls_fastforward = 2131230936;
    public static final int exo_controls_fullscreen_enter = 2131230937;
    public static final int exo_controls_fullscreen_exit = 2131230938;
    public static final int exo_controls_next = 2131230939;
    public static final int exo_controls_pause = 2131230940;
    public static final int exo_controls_play = 2131230941;
    public static final int exo_controls_previous = 2131230942;
    public static final int exo_controls_repeat_all = 2131230943;
    public static final int exo_controls_repeat_off = 2131230944;
    public static final int exo_controls_repeat_one = 2131230945;
    public static final int exo_controls_rewind = 2131230946;
    public static final int exo_controls_shuffle_off = 2131230947;
    public static final int exo_controls_shuffle_on = 2131230948;
    public static final int exo_controls_vr = 2131230949;
    public static final int exo_edit_mode_logo = 2131230950;
    public static final int exo_icon_circular_play = 2131230951;
    public static final int exo_icon_fastforward = 2131230952;
    public static final int exo_icon_fullscreen_enter = 2131230953;
    public static final int exo_icon_fullscreen_exit = 2131230954;
    public static final int exo_icon_next = 2131230955;
    public static final int exo_icon_pause = 2131230956;
    public static final int exo_icon_play = 2131230957;
    public static final int exo_icon_previous = 2131230958;
    public static final int exo_icon_repeat_all = 2131230959;
    public static final int exo_icon_repeat_off = 2131230960;
    public static final int exo_icon_repeat_one = 2131230961;
    public static final int exo_icon_rewind = 2131230962;
    public static final int exo_icon_shuffle_off = 2131230963;
    public static final int exo_icon_shuffle_on = 2131230964;
    public static final int exo_icon_stop = 2131230965;
    public static final int exo_icon_vr = 2131230966;
    public static final int exo_media_action_repeat_all = 2131230967;
    public static final int exo_media_action_repeat_off = 2131230968;
    public static final int exo_media_action_repeat_one = 2131230969;
    public static final int exo_notification_fastforward = 2131230970;
    public static final int exo_notification_next = 2131230971;
    public static final int exo_notification_pause = 2131230972;
    public static final int exo_notification_play = 2131230973;
    public static final int exo_notification_previous = 2131230974;
    public static final int exo_notification_rewind = 2131230975;
    public static final int exo_notification_small_icon = 2131230976;
    public static final int exo_notification_stop = 2131230977;
    /**
     * The two googleg ids are 2131230978 and 2131230979. The next value, 2131230980, is
     * gray_border near the top of the class.
     */
    public static final int googleg_disabled_color_18 = 2131230978;
    public static final int googleg_standard_color_18 = 2131230979;

    static {
        // The block runs once, when the class is initialized. The first read of ic_stub_critical
        // or ic_stub_pitty from another class triggers it, whereas reads of inlined constant
        // fields do not. Deleting either assignment, or adding a second one, fails compilation
        // because both fields are blank finals.
        ic_stub_critical = 2131231126;
        // 2131231127 is one above ic_stub_critical's 2131231126, and both lie between ic_sound
        // (2131231125) and ic_thumb_down (2131231129).
        ic_stub_pitty = 2131231127;
    }
}
