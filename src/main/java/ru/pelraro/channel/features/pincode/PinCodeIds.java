/*
 * Holds a flat table of named int constants in one final class, with no methods and no instance
 * state. Most fields are compile-time constants set where they are declared, so javac copies their
 * values into every class that reads them. Eight fields are blank finals that the static
 * initializer at the end assigns, so readers load those at run time, and the first such read
 * triggers class initialization. Names run in name order, uppercase first, and the numbers
 * increase down the list, static-block fields included, with gaps between some neighbours. Callers
 * must refer to each value by its field name, since neither a name nor its position gives a
 * reliable formula for its number.
 */
package ru.pelraro.channel.features.pincode;

/**
 * Declared final with no constructor, so it cannot be subclassed but still gets Java's implicit
 * public no-argument constructor; an instance would carry no state, as every field is static.
 */
public final class PinCodeIds {
    /**
     * BOTTOM_END (2131296257) is the smallest value here, and the uppercase names sort ahead of
     * lowercase ones, so they open the list. Because it is a compile-time constant, its value is
     * copied into callers when they are compiled, so changing it here has no effect on already
     * compiled classes until they are rebuilt.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * Gaps appear between neighbours. BOTTOM_START is 2131296258 but NO_DEBUG is 2131296262, so no
     * field here holds 2131296259 to 2131296261, and a value cannot be found by counting fields
     * from the top.
     */
    public static final int NO_DEBUG = 2131296262;
    public static final int SHOW_ALL = 2131296264;
    public static final int SHOW_PATH = 2131296265;
    public static final int SHOW_PROGRESS = 2131296266;
    public static final int TOP_END = 2131296268;
    public static final int TOP_START = 2131296269;
    public static final int accelerate = 2131296270;
    public static final int accessibility_action_clickable_span = 2131296272;
    /**
     * The numbered accessibility_custom_action fields follow string order, not numeric order: _0
     * is 2131296273, _1 is 2131296274, _10 is 2131296275, and _2 jumps to 2131296285 after _19.
     * Computing one of them as _0 plus an index would give the wrong field for most indices, so
     * look each up by name or build an explicit array of the 32 fields.
     */
    public static final int accessibility_custom_action_0 = 2131296273;
    public static final int accessibility_custom_action_1 = 2131296274;
    public static final int accessibility_custom_action_10 = 2131296275;
    public static final int accessibility_custom_action_11 = 2131296276;
    public static final int accessibility_custom_action_12 = 2131296277;
    public static final int accessibility_custom_action_13 = 2131296278;
    public static final int accessibility_custom_action_14 = 2131296279;
    public static final int accessibility_custom_action_15 = 2131296280;
    public static final int accessibility_custom_action_16 = 2131296281;
    public static final int accessibility_custom_action_17 = 2131296282;
    public static final int accessibility_custom_action_18 = 2131296283;
    public static final int accessibility_custom_action_19 = 2131296284;
    public static final int accessibility_custom_action_2 = 2131296285;
    public static final int accessibility_custom_action_20 = 2131296286;
    public static final int accessibility_custom_action_21 = 2131296287;
    public static final int accessibility_custom_action_22 = 2131296288;
    public static final int accessibility_custom_action_23 = 2131296289;
    public static final int accessibility_custom_action_24 = 2131296290;
    public static final int accessibility_custom_action_25 = 2131296291;
    public static final int accessibility_custom_action_26 = 2131296292;
    public static final int accessibility_custom_action_27 = 2131296293;
    public static final int accessibility_custom_action_28 = 2131296294;
    public static final int accessibility_custom_action_29 = 2131296295;
    public static final int accessibility_custom_action_3 = 2131296296;
    public static final int accessibility_custom_action_30 = 2131296297;
    public static final int accessibility_custom_action_31 = 2131296298;
    public static final int accessibility_custom_action_4 = 2131296299;
    public static final int accessibility_custom_action_5 = 2131296300;
    public static final int accessibility_custom_action_6 = 2131296301;
    public static final int accessibility_custom_action_7 = 2131296302;
    public static final int accessibility_custom_action_8 = 2131296303;
    public static final int accessibility_custom_action_9 = 2131296304;
    public static final int account = 2131296305;
    public static final int action = 2131296306;
    public static final int action0 = 2131296307;
    public static final int action_bar = 2131296308;
    public static final int action_bar_activity_content = 2131296309;
    public static final int action_bar_container = 2131296310;
    public static final int action_bar_root = 2131296311;
    public static final int action_bar_spinner = 2131296312;
    public static final int action_bar_subtitle = 2131296313;
    public static final int action_bar_title = 2131296314;
    public static final int action_container = 2131296315;
    public static final int action_context_bar = 2131296316;
    public static final int action_divider = 2131296317;
    public static final int action_image = 2131296318;
    public static final int action_menu_divider = 2131296319;
    public static final int action_menu_presenter = 2131296320;
    public static final int action_mode_bar = 2131296321;
    public static final int action_mode_bar_stub = 2131296322;
    public static final int action_mode_close_button = 2131296323;
    public static final int action_text = 2131296324;
    public static final int actions = 2131296325;
    public static final int activity_chooser_view_content = 2131296326;
    public static final int add = 2131296327;
    public static final int adjust_height = 2131296330;
    public static final int adjust_width = 2131296331;
    public static final int advertise = 2131296332;
    public static final int advertise_controls = 2131296333;
    public static final int advertise_placeholder = 2131296334;
    public static final int advertise_timer = 2131296335;
    public static final int advertise_timer_container = 2131296336;
    public static final int advertise_timer_message = 2131296337;
    public static final int age_restriction = 2131296339;
    public static final int age_restriction_controls = 2131296340;
    public static final int age_restriction_description = 2131296341;
    public static final int age_restriction_video_title = 2131296344;
    public static final int alertTitle = 2131296345;
    public static final int aligned = 2131296346;
    public static final int alpha_wrapper = 2131296348;
    public static final int always = 2131296349;
    public static final int animateToEnd = 2131296350;
    public static final int animateToStart = 2131296351;
    /**
     * Blank final with no initializer; the static block assigns it 2131296352, which falls between
     * animateToStart (2131296351) and apiHost (2131296353). Because it is not a constant
     * expression, it cannot serve as a switch case label, and every read goes through the field at
     * run time.
     */
    public static final int answer;
    public static final int apiHost = 2131296353;
    public static final int asConfigured = 2131296356;
    public static final int async = 2131296357;
    public static final int auto = 2131296358;
    public static final int autoComplete = 2131296359;
    public static final int autoCompleteToEnd = 2131296360;
    public static final int autoCompleteToStart = 2131296361;
    public static final int baseline = 2131296370;
    public static final int block = 2131296372;
    public static final int block_container = 2131296373;
    public static final int block_text = 2131296374;
    public static final int blocking = 2131296375;
    public static final int bookmark = 2131296376;
    public static final int bottom = 2131296377;
    public static final int bottom_sheet = 2131296380;
    public static final int bottom_sheet_cover = 2131296381;
    public static final int bottom_to_top = 2131296382;
    public static final int bounce = 2131296383;
    public static final int browser_actions_header_text = 2131296384;
    public static final int browser_actions_menu_item_icon = 2131296385;
    public static final int browser_actions_menu_item_text = 2131296386;
    public static final int browser_actions_menu_items = 2131296387;
    public static final int browser_actions_menu_view = 2131296388;
    public static final int buffer = 2131296389;
    public static final int bullet = 2131296390;
    /**
     * button0, button1 and button2 are separate fields from button_0 through button_9 below. The
     * names differ only by the underscore, so a typo silently picks a different value.
     */
    public static final int button0 = 2131296391;
    public static final int button1 = 2131296392;
    public static final int button2 = 2131296393;
    public static final int buttonPanel = 2131296394;
    /**
     * button_0 through button_9 hold consecutive values, 2131296395 to 2131296404, and button_del
     * follows at 2131296405. So with the numbers shown, digit d maps to button_0 + d for d in 0 to
     * 9, but that depends only on the current values; listing the ten fields explicitly keeps
     * working if any of them changes.
     */
    public static final int button_0 = 2131296395;
    public static final int button_1 = 2131296396;
    public static final int button_2 = 2131296397;
    public static final int button_3 = 2131296398;
    public static final int button_4 = 2131296399;
    public static final int button_5 = 2131296400;
    public static final int button_6 = 2131296401;
    public static final int button_7 = 2131296402;
    public static final int button_8 = 2131296403;
    public static final int button_9 = 2131296404;
    public static final int button_del = 2131296405;
    public static final int campaignsInfo = 2131296409;
    public static final int cancel_action = 2131296410;
    public static final int cancel_button = 2131296411;
    public static final int caption = 2131296413;
    public static final int card = 2131296414;
    public static final int catalog = 2131296417;
    public static final int cell = 2131296419;
    public static final int center = 2131296420;
    public static final int chain = 2131296423;
    public static final int channel = 2131296425;
    public static final int chat_post = 2131296430;
    public static final int chat_recycler = 2131296431;
    public static final int checkbox = 2131296432;
    public static final int checked = 2131296433;
    public static final int chip = 2131296434;
    public static final int chip1 = 2131296435;
    public static final int chip2 = 2131296436;
    public static final int chip3 = 2131296437;
    public static final int chip_group = 2131296438;
    public static final int chronometer = 2131296439;
    public static final int clamp = 2131296442;
    public static final int clear_text = 2131296444;
    public static final int closeButton = 2131296449;
    public static final int collapsed_icon = 2131296451;
    public static final int cols = 2131296452;
    public static final int configuration = 2131296453;
    public static final int confirm_button = 2131296454;
    public static final int contact = 2131296456;
    public static final int container = 2131296457;
    public static final int content = 2131296458;
    public static final int contentPanel = 2131296459;
    public static final int content_frame_layout = 2131296460;
    public static final int controls = 2131296462;
    public static final int coordinator = 2131296464;
    public static final int copyright = 2131296465;
    public static final int cos = 2131296466;
    public static final int cta = 2131296468;
    public static final int cta_container = 2131296469;
    public static final int current_time = 2131296470;
    public static final int custom = 2131296471;
    public static final int customEventNameText = 2131296472;
    public static final int customEventValueText = 2131296473;
    public static final int customPanel = 2131296474;
    public static final int customPropertyNameText = 2131296475;
    public static final int customPropertyTemplateName = 2131296476;
    public static final int customPropertyTemplateValue = 2131296477;
    public static final int customPropertyValueText = 2131296478;
    public static final int cut = 2131296479;
    public static final int dark = 2131296480;
    public static final int date = 2131296481;
    public static final int date_picker_actions = 2131296490;
    public static final int decelerate = 2131296492;
    public static final int decelerateAndComplete = 2131296493;
    public static final int decor_content_parent = 2131296494;
    public static final int default_activity_button = 2131296495;
    public static final int deltaRelative = 2131296497;
    public static final int demote_common_words = 2131296498;
    public static final int demote_rfc822_hostnames = 2131296499;
    public static final int description = 2131296500;
    public static final int design_bottom_sheet = 2131296502;
    public static final int design_menu_item_action_area = 2131296503;
    public static final int design_menu_item_action_area_stub = 2131296504;
    public static final int design_menu_item_text = 2131296505;
    public static final int design_navigation_view = 2131296506;
    public static final int dialog_button = 2131296507;
    public static final int dialog_controls = 2131296508;
    public static final int dispatcher = 2131296514;
    public static final int dragDown = 2131296515;
    public static final int dragLeft = 2131296516;
    public static final int dragRight = 2131296517;
    public static final int dragUp = 2131296518;
    public static final int dropdown_menu = 2131296519;
    public static final int easeIn = 2131296520;
    public static final int easeInOut = 2131296521;
    public static final int easeOut = 2131296522;
    public static final int edit_query = 2131296523;
    public static final int email = 2131296525;
    public static final int emailTemplate = 2131296526;
    public static final int emotion = 2131296527;
    public static final int empty_feed_container = 2131296528;
    public static final int empty_feed_hint = 2131296529;
    public static final int empty_feed_main_action = 2131296530;
    public static final int empty_feed_secondary_action = 2131296531;
    public static final int end = 2131296532;
    public static final int end_padder = 2131296533;
    public static final int episode_list = 2131296536;
    public static final int episodes = 2131296537;
    /**
     * Assigned 2131296540 in the static block rather than here, like answer. Any class that reads
     * it triggers initialization of PinCodeIds if that has not already happened.
     */
    public static final int error;
    public static final int events = 2131296541;
    /**
     * The exo_ fields, from exo_ad_overlay through exo_vr, occupy an unbroken run from 2131296543
     * to 2131296566, one value per field.
     */
    public static final int exo_ad_overlay = 2131296543;
    public static final int exo_artwork = 2131296544;
    public static final int exo_buffering = 2131296545;
    public static final int exo_content_frame = 2131296546;
    public static final int exo_controller = 2131296547;
    public static final int exo_controller_placeholder = 2131296548;
    public static final int exo_duration = 2131296549;
    public static final int exo_error_message = 2131296550;
    public static final int exo_ffwd = 2131296551;
    public static final int exo_next = 2131296552;
    public static final int exo_overlay = 2131296553;
    public static final int exo_pause = 2131296554;
    public static final int exo_play = 2131296555;
    public static final int exo_position = 2131296556;
    public static final int exo_prev = 2131296557;
    public static final int exo_progress = 2131296558;
    public static final int exo_progress_placeholder = 2131296559;
    public static final int exo_repeat_toggle = 2131296560;
    public static final int exo_rew = 2131296561;
    public static final int exo_shuffle = 2131296562;
    public static final int exo_shutter = 2131296563;
    public static final int exo_subtitles = 2131296564;
    public static final int exo_track_selection_view = 2131296565;
    public static final int exo_vr = 2131296566;
    public static final int expand = 2131296567;
    public static final int expand_activities_button = 2131296568;
    public static final int expanded_icon = 2131296569;
    public static final int expanded_menu = 2131296570;
    public static final int fade = 2131296571;
    public static final int favourite_list = 2131296574;
    public static final int fill = 2131296579;
    public static final int filled = 2131296582;
    public static final int fire = 2131296583;
    public static final int fireEvent = 2131296584;
    public static final int firingNearest = 2131296585;
    public static final int firingTimes = 2131296586;
    public static final int firstNameTemplate = 2131296587;
    public static final int fit = 2131296588;
    public static final int fixed = 2131296590;
    public static final int fixed_height = 2131296591;
    public static final int fixed_width = 2131296592;
    public static final int flip = 2131296593;
    public static final int floating = 2131296594;
    public static final int forceRequest = 2131296595;
    public static final int forever = 2131296597;
    public static final int frame = 2131296598;
    public static final int fullInstanceInfo = 2131296599;
    public static final int fullscreen_container = 2131296600;
    public static final int fullscreen_enter = 2131296601;
    public static final int fullscreen_exit = 2131296602;
    public static final int gallery = 2131296603;
    public static final int generateRandomInstances = 2131296606;
    public static final int generateRandomInstancesButton = 2131296607;
    public static final int generateRandomUsers = 2131296608;
    public static final int generateRandomUsersButton = 2131296609;
    public static final int ghost_view = 2131296610;
    public static final int ghost_view_holder = 2131296611;
    public static final int glide_custom_view_target_tag = 2131296612;
    public static final int gone = 2131296613;
    public static final int group = 2131296616;
    public static final int group_divider = 2131296617;
    public static final int hint = 2131296622;
    public static final int home = 2131296626;
    public static final int honorRequest = 2131296629;
    public static final int host = 2131296630;
    public static final int html = 2131296631;
    public static final int icon = 2131296632;
    public static final int icon_group = 2131296633;
    public static final int icon_only = 2131296634;
    public static final int icon_uri = 2131296635;
    public static final int ignore = 2131296637;
    public static final int ignoreRequest = 2131296638;
    public static final int image = 2131296639;
    public static final int imageView = 2131296640;
    public static final int image_container = 2131296643;
    public static final int image_shadow = 2131296646;
    public static final int image_wrapper = 2131296648;
    public static final int inApp = 2131296649;
    public static final int inAppFetch = 2131296650;
    public static final int inAppId = 2131296651;
    public static final int in_app_pip = 2131296652;
    public static final int in_app_pip_item = 2131296653;
    public static final int in_app_pip_layout = 2131296654;
    public static final int index_entity_types = 2131296655;
    public static final int indicator = 2131296656;
    public static final int info = 2131296659;
    public static final int info_block = 2131296660;
    public static final int input_container = 2131296663;
    public static final int instanceInfo = 2131296664;
    public static final int instant_message = 2131296665;
    public static final int intent_action = 2131296666;
    public static final int intent_activity = 2131296667;
    public static final int intent_data = 2131296668;
    public static final int intent_data_id = 2131296669;
    public static final int intent_extra_data = 2131296670;
    public static final int interactive = 2131296671;
    public static final int internetexplorer = 2131296672;
    public static final int invisible = 2131296673;
    public static final int italic = 2131296674;
    public static final int item_touch_helper_previous_elevation = 2131296676;
    public static final int json_content = 2131296677;
    public static final int json_title = 2131296678;
    public static final int jumpToEnd = 2131296679;
    public static final int jumpToStart = 2131296680;
    /**
     * Static-block field set to 2131296681, between jumpToStart (2131296680) and labeled
     * (2131296683).
     */
    public static final int keyboard;
    public static final int labeled = 2131296683;
    public static final int landscape_container = 2131296685;
    public static final int landscape_wrapper = 2131296686;
    public static final int largeLabel = 2131296687;
    public static final int large_icon_uri = 2131296688;
    public static final int lastUserId = 2131296689;
    public static final int layout = 2131296690;
    public static final int layout_landscape = 2131296691;
    public static final int left = 2131296693;
    public static final int left_to_right = 2131296695;
    public static final int light = 2131296697;
    public static final int line1 = 2131296699;
    public static final int line3 = 2131296700;
    public static final int linear = 2131296701;
    public static final int link = 2131296702;
    public static final int list = 2131296703;
    public static final int listMode = 2131296704;
    public static final int list_item = 2131296705;
    public static final int masked = 2131296713;
    public static final int match_global_nicknames = 2131296714;
    /**
     * math and math_wrapper are both blank finals, assigned 2131296715 and 2131296716 in the
     * static block. They stay adjacent only as long as both assignments there are kept in step.
     */
    public static final int math;
    public static final int math_wrapper;
    public static final int media_actions = 2131296717;
    public static final int message = 2131296718;
    public static final int mini = 2131296720;
    public static final int mirror = 2131296721;
    public static final int month_grid = 2131296726;
    public static final int month_navigation_bar = 2131296727;
    public static final int month_navigation_fragment_toggle = 2131296728;
    public static final int month_navigation_next = 2131296729;
    public static final int month_navigation_previous = 2131296730;
    public static final int month_title = 2131296731;
    public static final int more = 2131296732;
    public static final int motion_base = 2131296733;
    public static final int mtrl_calendar_day_selector_frame = 2131296734;
    public static final int mtrl_calendar_days_of_week = 2131296735;
    public static final int mtrl_calendar_frame = 2131296736;
    public static final int mtrl_calendar_main_pane = 2131296737;
    public static final int mtrl_calendar_months = 2131296738;
    public static final int mtrl_calendar_selection_frame = 2131296739;
    public static final int mtrl_calendar_text_input_frame = 2131296740;
    public static final int mtrl_calendar_year_selector_frame = 2131296741;
    public static final int mtrl_card_checked_layer_id = 2131296742;
    public static final int mtrl_child_content_container = 2131296743;
    public static final int mtrl_internal_children_alpha_tag = 2131296744;
    public static final int mtrl_picker_fullscreen = 2131296745;
    public static final int mtrl_picker_header = 2131296746;
    public static final int mtrl_picker_header_selection_text = 2131296747;
    public static final int mtrl_picker_header_title_and_selection = 2131296748;
    public static final int mtrl_picker_header_toggle = 2131296749;
    public static final int mtrl_picker_text_input_date = 2131296750;
    public static final int mtrl_picker_text_input_range_end = 2131296751;
    public static final int mtrl_picker_text_input_range_start = 2131296752;
    public static final int mtrl_picker_title_text = 2131296753;
    public static final int multiply = 2131296754;
    public static final int name = 2131296755;
    public static final int nav_controller_view_tag = 2131296768;
    public static final int navigation_header_container = 2131296770;
    public static final int nda = 2131296771;
    public static final int negative_button = 2131296772;
    public static final int never = 2131296773;
    public static final int nextButton = 2131296774;
    public static final int none = 2131296777;
    public static final int normal = 2131296778;
    public static final int notification_background = 2131296779;
    public static final int notification_main_column = 2131296780;
    public static final int notification_main_column_container = 2131296781;
    public static final int off = 2131296783;
    public static final int ok = 2131296784;
    public static final int omnibox_title_section = 2131296786;
    public static final int omnibox_url_section = 2131296787;
    public static final int on = 2131296788;
    public static final int on_air = 2131296789;
    public static final int outline = 2131296792;
    public static final int packed = 2131296793;
    public static final int parallax = 2131296799;
    public static final int parent = 2131296800;
    public static final int parentPanel = 2131296801;
    public static final int parentRelative = 2131296802;
    public static final int parent_matrix = 2131296803;
    public static final int password_toggle = 2131296804;
    public static final int path = 2131296805;
    public static final int pathRelative = 2131296806;
    public static final int pause = 2131296807;
    public static final int pending = 2131296809;
    public static final int percent = 2131296810;
    public static final int persons = 2131296811;
    public static final int phoneTemplate = 2131296812;
    /**
     * pin is an inline constant (2131296814), while pincode, one higher at 2131296815, is assigned
     * in the static block. They look alike but compile differently: only pin is folded into
     * callers and usable as a case label.
     */
    public static final int pin = 2131296814;
    public static final int pincode;
    public static final int pip_collapse = 2131296818;
    public static final int pip_expand = 2131296819;
    public static final int pip_recycler = 2131296820;
    public static final int pip_sheet = 2131296821;
    public static final int pip_up = 2131296822;
    public static final int placeholder = 2131296823;
    public static final int plain = 2131296826;
    public static final int play = 2131296827;
    public static final int player = 2131296829;
    public static final int player_controls = 2131296830;
    public static final int player_timer_container = 2131296833;
    public static final int player_timer_message = 2131296834;
    public static final int player_timer_timer = 2131296835;
    public static final int player_wrapper = 2131296837;
    public static final int playlist_counter = 2131296840;
    public static final int position = 2131296844;
    public static final int positive_button = 2131296845;
    public static final int postLayout = 2131296846;
    public static final int preview = 2131296847;
    public static final int problems = 2131296854;
    public static final int profile = 2131296856;
    public static final int progress = 2131296862;
    public static final int progress_bar = 2131296863;
    public static final int progress_bar_container = 2131296864;
    public static final int progress_circular = 2131296865;
    public static final int progress_container = 2131296866;
    public static final int progress_horizontal = 2131296867;
    public static final int progress_shadow = 2131296868;
    public static final int radial = 2131296874;
    public static final int radio = 2131296875;
    public static final int randomInstancesCountText = 2131296876;
    public static final int randomUsersCount = 2131296877;
    public static final int randomUsersTag = 2131296878;
    public static final int rate = 2131296879;
    public static final int rate_container = 2131296885;
    public static final int rate_group = 2131296886;
    public static final int rating = 2131296888;
    /**
     * rating_1 to rating_5 run consecutively from 2131296889 to 2131296893, and rating_dislike is
     * 2131296895, so no field here holds 2131296894. The five numbered values and the dislike,
     * like and norm values therefore do not form one contiguous range.
     */
    public static final int rating_1 = 2131296889;
    public static final int rating_2 = 2131296890;
    public static final int rating_3 = 2131296891;
    public static final int rating_4 = 2131296892;
    public static final int rating_5 = 2131296893;
    public static final int rating_dislike = 2131296895;
    public static final int rating_like = 2131296896;
    public static final int rating_norm = 2131296897;
    public static final int recommendation_value = 2131296904;
    public static final int rectangles = 2131296905;
    public static final int recycler = 2131296906;
    public static final int repeat = 2131296917;
    public static final int restart = 2131296920;
    public static final int retry = 2131296921;
    public static final int reverse = 2131296922;
    public static final int reverseSawtooth = 2131296923;
    public static final int review = 2131296924;
    public static final int review_caption = 2131296925;
    public static final int rewind_left = 2131296926;
    public static final int rewind_right = 2131296927;
    public static final int rfc822 = 2131296928;
    public static final int richTextView = 2131296929;
    public static final int right = 2131296930;
    public static final int right_icon = 2131296931;
    public static final int right_side = 2131296933;
    public static final int right_to_left = 2131296934;
    public static final int root_layout = 2131296935;
    public static final int rounded = 2131296936;
    public static final int row_index_key = 2131296937;
    public static final int save_non_transition_alpha = 2131296938;
    public static final int save_overlay_view = 2131296939;
    public static final int sawtooth = 2131296940;
    public static final int scale = 2131296941;
    public static final int screen = 2131296944;
    public static final int scrollIndicatorDown = 2131296947;
    public static final int scrollIndicatorUp = 2131296948;
    public static final int scrollView = 2131296949;
    public static final int scrollable = 2131296951;
    public static final int search = 2131296953;
    public static final int search_badge = 2131296954;
    public static final int search_bar = 2131296955;
    public static final int search_button = 2131296956;
    public static final int search_close_btn = 2131296957;
    public static final int search_edit_frame = 2131296958;
    public static final int search_go_btn = 2131296959;
    public static final int search_mag_icon = 2131296960;
    public static final int search_plate = 2131296961;
    public static final int search_src_text = 2131296962;
    public static final int search_voice_btn = 2131296964;
    public static final int secondNameTemplate = 2131296966;
    public static final int seekbar = 2131296967;
    public static final int select_dialog_listview = 2131296968;
    public static final int selected = 2131296969;
    public static final int sendCustomEvent = 2131296970;
    public static final int sendCustomEventButton = 2131296971;
    public static final int sendimmediatelyCheck = 2131296972;
    public static final int setCustomUserProperty = 2131296974;
    public static final int setCustomUserPropertyButton = 2131296975;
    public static final int settingsView = 2131296976;
    public static final int shadow = 2131296977;
    public static final int share = 2131296978;
    public static final int shareEventsDump = 2131296979;
    public static final int shareInstanceId = 2131296980;
    public static final int shareInstanceInfoDump = 2131296981;
    public static final int shimmer = 2131296982;
    public static final int shortcut = 2131296984;
    public static final int showInApps = 2131296987;
    public static final int showInAppsStorage = 2131296988;
    public static final int show_full = 2131296990;
    public static final int sin = 2131296991;
    public static final int skeleton = 2131296992;
    public static final int skip_banner = 2131296995;
    public static final int skip_next = 2131296996;
    public static final int skip_previous = 2131296997;
    public static final int skip_useless_content = 2131296998;
    public static final int slide = 2131296999;
    public static final int smallLabel = 2131297000;
    public static final int smile = 2131297001;
    public static final int snackbar_action = 2131297002;
    public static final int snackbar_text = 2131297003;
    public static final int sound_control = 2131297006;
    public static final int spacer = 2131297007;
    public static final int spherical_gl_surface_view = 2131297008;
    public static final int splash = 2131297009;
    public static final int spline = 2131297010;
    public static final int split_action_bar = 2131297011;
    public static final int spread = 2131297012;
    public static final int spread_inside = 2131297013;
    public static final int square = 2131297014;
    public static final int src_atop = 2131297015;
    public static final int src_in = 2131297016;
    public static final int src_over = 2131297017;
    public static final int standard = 2131297018;
    public static final int start = 2131297019;
    public static final int startHorizontal = 2131297020;
    public static final int startVertical = 2131297021;
    public static final int start_time = 2131297022;
    public static final int stateAllFiredEvents = 2131297023;
    public static final int stateContainsFiredEvents = 2131297024;
    public static final int stateCurrent = 2131297025;
    public static final int stateDownloaded = 2131297026;
    public static final int stateFiringTime = 2131297027;
    public static final int stateTriggered = 2131297028;
    public static final int state_checked = 2131297029;
    public static final int state_none = 2131297030;
    public static final int state_unchecked = 2131297031;
    public static final int staticLayout = 2131297032;
    public static final int staticPostLayout = 2131297033;
    public static final int status_bar_latest_event_content = 2131297034;
    public static final int stop = 2131297036;
    public static final int stretch = 2131297037;
    public static final int submenuarrow = 2131297041;
    public static final int submit = 2131297042;
    public static final int submit_area = 2131297043;
    /**
     * subtitle (2131297045) is a blank final filled by the static block, sitting between
     * submit_area (2131297043) and surface_view (2131297047).
     */
    public static final int subtitle;
    public static final int surface_view = 2131297047;
    public static final int swipeRefresh = 2131297048;
    public static final int tabMode = 2131297050;
    public static final int tag_accessibility_actions = 2131297054;
    public static final int tag_accessibility_clickable_spans = 2131297055;
    public static final int tag_accessibility_heading = 2131297056;
    public static final int tag_accessibility_pane_title = 2131297057;
    public static final int tag_screen_reader_focusable = 2131297058;
    public static final int tag_transition_group = 2131297059;
    public static final int tag_unhandled_key_event_manager = 2131297060;
    public static final int tag_unhandled_key_listeners = 2131297061;
    public static final int test_checkbox_android_button_tint = 2131297063;
    public static final int test_checkbox_app_button_tint = 2131297064;
    public static final int text = 2131297065;
    public static final int text1 = 2131297066;
    public static final int text2 = 2131297067;
    public static final int textSpacerNoButtons = 2131297069;
    public static final int textSpacerNoTitle = 2131297070;
    public static final int text_input_end_icon = 2131297072;
    public static final int text_input_start_icon = 2131297073;
    public static final int textinput_counter = 2131297074;
    public static final int textinput_error = 2131297075;
    public static final int textinput_helper_text = 2131297076;
    public static final int textinput_placeholder = 2131297077;
    public static final int textinput_prefix_text = 2131297078;
    public static final int textinput_suffix_text = 2131297079;
    public static final int texture_view = 2131297080;
    public static final int thing_proto = 2131297083;
    public static final int time = 2131297084;
    public static final int timer = 2131297085;
    public static final int tinder_fragment = 2131297087;
    /**
     * title (2131297089) is likewise set in the static block, just below titleDividerNoCustom at
     * 2131297090, so title and titleTextView are not neighbours in value even though they are in
     * name.
     */
    public static final int title;
    public static final int titleDividerNoCustom = 2131297090;
    public static final int titleTextView = 2131297091;
    public static final int title_plate = 2131297095;
    public static final int title_template = 2131297096;
    public static final int top = 2131297101;
    public static final int topPanel = 2131297102;
    public static final int top_to_bottom = 2131297104;
    public static final int total_time = 2131297105;
    public static final int touch_outside = 2131297106;
    public static final int transition_current_scene = 2131297109;
    public static final int transition_layout_save = 2131297110;
    public static final int transition_position = 2131297111;
    public static final int transition_scene_layoutid_cache = 2131297112;
    public static final int transition_transform = 2131297113;
    public static final int triangle = 2131297114;
    public static final int tune = 2131297115;
    public static final int unchecked = 2131297118;
    public static final int uniform = 2131297119;
    public static final int unlabeled = 2131297120;
    public static final int up = 2131297121;
    public static final int url = 2131297122;
    public static final int userIdTemplate = 2131297124;
    public static final int value = 2131297125;
    public static final int video_decoder_gl_surface_view = 2131297128;
    public static final int video_more = 2131297129;
    public static final int video_title = 2131297132;
    public static final int view_offset_helper = 2131297141;
    public static final int view_switcher = 2131297142;
    public static final int visibility_off = 2131297143;
    public static final int visibility_on = 2131297144;
    public static final int visible = 2131297145;
    /**
     * webView, web_view and webview are three distinct fields with three distinct values
     * (2131297147, 2131297148 and 2131297150). They differ only in spelling, so the exact name
     * decides which value a caller gets.
     */
    public static final int webView = 2131297147;
    public static final int web_view = 2131297148;
    public static final int webview = 2131297150;
    public static final int when_playing = 2131297151;
    public static final int wide = 2131297152;
    public static final int withinBounds = 2131297155;
    public static final int wrap = 2131297156;
    public static final int wrap_content = 2131297157;
    public static final int wrapper = 2131297158;
    /**
     * zoom holds 2131297159, the largest value in the class, and closes the name-ordered list.
     */
    public static final int zoom = 2131297159;

    static {
        // Assigns the eight blank finals declared above. Java requires each to be definitely
        // assigned exactly once here, so dropping or repeating a line is a compile error. The
        // assignments run once, when the class is initialized, and their order has no effect
        // because none of them reads another field.
        answer = 2131296352;
        error = 2131296540;
        keyboard = 2131296681;
        math = 2131296715;
        math_wrapper = 2131296716;
        pincode = 2131296815;
        subtitle = 2131297045;
        title = 2131297089;
    }
}
