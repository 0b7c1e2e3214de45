/*
 * Holds a flat table of public static final int identifiers, one per name, so other code can refer
 * to each by field name rather than by raw number. The values rise strictly in declaration order,
 * so no two fields share a value. They are not contiguous, so no identifier may be derived from
 * another by adding an offset. Most fields are constant variables with inline initializers. Eight
 * are blank finals that get their values in the static initializer when the class is initialized.
 * The class does nothing beyond these assignments.
 */
package app.drawable;

/**
 * Declared final so it cannot be extended; it declares no methods, so its whole content is the
 * static identifiers below.
 */
public final class ResourceIds {

    static {
        // Assigning these blank finals here, above their declarations, is legal because Java only
        // forbids forward references that read a field; a simple assignment by name is allowed.
        // Each of the eight must be assigned exactly once in this block or the class does not
        // compile.
        button0 = 2131296391;
        button1 = 2131296392;
        button2 = 2131296393;
        closeButton = 2131296449;
        content_frame_layout = 2131296460;
        imageView = 2131296640;
        richTextView = 2131296929;
        titleTextView = 2131297091;
    }

    /**
     * Fields with an inline constant initializer like this one are compile-time constants: classes
     * that read them get the number copied into their own code and may use it as a switch case
     * label, so changing a value here only takes effect once those classes are rebuilt too.
     */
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

    /**
     * This ends the first unbroken run: action0 through add take 21 consecutive values, then two
     * values are skipped before this one.
     */
    public static final int adjust_height = 2131296330;

    public static final int adjust_width = 2131296331;

    public static final int alertTitle = 2131296345;

    public static final int apiHost = 2131296353;

    public static final int async = 2131296357;

    public static final int auto = 2131296358;

    public static final int blocking = 2131296375;

    public static final int bottom = 2131296377;

    /**
     * button0, button1 and button2 are blank finals set by the static initializer to three
     * consecutive values just below buttonPanel; since they are not constant variables they are
     * read from this class at run time and cannot serve as switch case labels.
     */
    public static final int button0;

    public static final int button1;

    public static final int button2;

    public static final int buttonPanel = 2131296394;

    public static final int campaignsInfo = 2131296409;

    public static final int cancel_action = 2131296410;

    public static final int checkbox = 2131296432;

    public static final int chronometer = 2131296439;

    public static final int clamp = 2131296442;

    /**
     * Blank final like the button fields; the value assigned in the static initializer lies
     * between clamp and content.
     */
    public static final int closeButton;

    public static final int content = 2131296458;

    public static final int contentPanel = 2131296459;

    /**
     * Blank final, assigned the value one above contentPanel.
     */
    public static final int content_frame_layout;

    public static final int custom = 2131296471;

    public static final int customEventNameText = 2131296472;

    public static final int customEventValueText = 2131296473;

    public static final int customPanel = 2131296474;

    public static final int customPropertyNameText = 2131296475;

    public static final int customPropertyTemplateName = 2131296476;

    public static final int customPropertyTemplateValue = 2131296477;

    public static final int customPropertyValueText = 2131296478;

    public static final int dark = 2131296480;

    public static final int decor_content_parent = 2131296494;

    public static final int default_activity_button = 2131296495;

    public static final int edit_query = 2131296523;

    public static final int emailTemplate = 2131296526;

    public static final int end = 2131296532;

    public static final int end_padder = 2131296533;

    public static final int events = 2131296541;

    public static final int expand_activities_button = 2131296568;

    public static final int expanded_menu = 2131296570;

    public static final int fireEvent = 2131296584;

    public static final int firingNearest = 2131296585;

    public static final int firingTimes = 2131296586;

    public static final int firstNameTemplate = 2131296587;

    public static final int forceRequest = 2131296595;

    public static final int forever = 2131296597;

    public static final int fullInstanceInfo = 2131296599;

    public static final int generateRandomInstances = 2131296606;

    public static final int generateRandomInstancesButton = 2131296607;

    public static final int generateRandomUsers = 2131296608;

    public static final int generateRandomUsersButton = 2131296609;

    public static final int group_divider = 2131296617;

    public static final int home = 2131296626;

    public static final int icon = 2131296632;

    public static final int icon_group = 2131296633;

    public static final int icon_only = 2131296634;

    public static final int image = 2131296639;

    /**
     * Blank final, assigned the value one above image.
     */
    public static final int imageView;

    public static final int inApp = 2131296649;

    public static final int inAppFetch = 2131296650;

    public static final int inAppId = 2131296651;

    public static final int info = 2131296659;

    public static final int instanceInfo = 2131296664;

    public static final int italic = 2131296674;

    public static final int item_touch_helper_previous_elevation = 2131296676;

    public static final int json_content = 2131296677;

    public static final int json_title = 2131296678;

    public static final int lastUserId = 2131296689;

    public static final int left = 2131296693;

    public static final int light = 2131296697;

    /**
     * line1 and line3 hold adjacent values; the table has no line2 field.
     */
    public static final int line1 = 2131296699;

    public static final int line3 = 2131296700;

    public static final int list = 2131296703;

    public static final int listMode = 2131296704;

    public static final int list_item = 2131296705;

    public static final int media_actions = 2131296717;

    public static final int message = 2131296718;

    public static final int mirror = 2131296721;

    public static final int multiply = 2131296754;

    public static final int name = 2131296755;

    public static final int none = 2131296777;

    public static final int normal = 2131296778;

    public static final int notification_background = 2131296779;

    public static final int notification_main_column = 2131296780;

    public static final int notification_main_column_container = 2131296781;

    public static final int parentPanel = 2131296801;

    public static final int phoneTemplate = 2131296812;

    public static final int progress_circular = 2131296865;

    public static final int progress_horizontal = 2131296867;

    public static final int radio = 2131296875;

    public static final int randomInstancesCountText = 2131296876;

    public static final int randomUsersCount = 2131296877;

    public static final int randomUsersTag = 2131296878;

    public static final int repeat = 2131296917;

    /**
     * Blank final, assigned the value one below right.
     */
    public static final int richTextView;

    public static final int right = 2131296930;

    public static final int right_icon = 2131296931;

    public static final int right_side = 2131296933;

    public static final int root_layout = 2131296935;

    public static final int screen = 2131296944;

    public static final int scrollIndicatorDown = 2131296947;

    public static final int scrollIndicatorUp = 2131296948;

    public static final int scrollView = 2131296949;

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

    public static final int select_dialog_listview = 2131296968;

    public static final int sendCustomEvent = 2131296970;

    public static final int sendCustomEventButton = 2131296971;

    public static final int sendimmediatelyCheck = 2131296972;

    public static final int setCustomUserProperty = 2131296974;

    public static final int setCustomUserPropertyButton = 2131296975;

    public static final int settingsView = 2131296976;

    public static final int shareEventsDump = 2131296979;

    public static final int shareInstanceId = 2131296980;

    public static final int shareInstanceInfoDump = 2131296981;

    public static final int shortcut = 2131296984;

    public static final int showInApps = 2131296987;

    public static final int showInAppsStorage = 2131296988;

    public static final int show_full = 2131296990;

    public static final int spacer = 2131297007;

    public static final int split_action_bar = 2131297011;

    public static final int src_atop = 2131297015;

    public static final int src_in = 2131297016;

    public static final int src_over = 2131297017;

    public static final int standard = 2131297018;

    public static final int start = 2131297019;

    public static final int stateAllFiredEvents = 2131297023;

    public static final int stateContainsFiredEvents = 2131297024;

    public static final int stateCurrent = 2131297025;

    public static final int stateDownloaded = 2131297026;

    public static final int stateFiringTime = 2131297027;

    public static final int stateTriggered = 2131297028;

    public static final int status_bar_latest_event_content = 2131297034;

    public static final int submenuarrow = 2131297041;

    public static final int submit_area = 2131297043;

    public static final int swipeRefresh = 2131297048;

    public static final int tabMode = 2131297050;

    public static final int tag_transition_group = 2131297059;

    public static final int tag_unhandled_key_event_manager = 2131297060;

    public static final int tag_unhandled_key_listeners = 2131297061;

    /**
     * text2 is two above text; the value between them belongs to no field in this table.
     */
    public static final int text = 2131297065;

    public static final int text2 = 2131297067;

    public static final int textSpacerNoButtons = 2131297069;

    public static final int textSpacerNoTitle = 2131297070;

    public static final int time = 2131297084;

    public static final int title = 2131297089;

    public static final int titleDividerNoCustom = 2131297090;

    /**
     * Blank final; its value from the static initializer, 2131297091, sits between
     * titleDividerNoCustom (2131297090) and title_template (2131297096), keeping the ascending
     * order unbroken.
     */
    public static final int titleTextView;

    public static final int title_template = 2131297096;

    public static final int top = 2131297101;

    public static final int topPanel = 2131297102;

    public static final int uniform = 2131297119;

    public static final int up = 2131297121;

    public static final int userIdTemplate = 2131297124;

    public static final int value = 2131297125;

    public static final int wide = 2131297152;

    /**
     * Largest value in the table; the range from action0 up to here spans 850 numbers, while far
     * fewer fields are declared, so most numbers in the range have no field.
     */
    public static final int wrap_content = 2131297157;

}
