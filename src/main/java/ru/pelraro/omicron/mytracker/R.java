package ru.pelraro.omicron.mytracker;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int adSize = 2130968613;

        public static final int adSizes = 2130968614;

        public static final int adUnitId = 2130968615;

        public static final int font = 2130969002;

        public static final int fontProviderAuthority = 2130969004;

        public static final int fontProviderCerts = 2130969005;

        public static final int fontProviderFetchStrategy = 2130969006;

        public static final int fontProviderFetchTimeout = 2130969007;

        public static final int fontProviderPackage = 2130969008;

        public static final int fontProviderQuery = 2130969009;

        public static final int fontStyle = 2130969010;

        public static final int fontWeight = 2130969012;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099891;

        public static final int notification_icon_bg_color = 2131099892;

        public static final int notification_material_background_media_default_color = 2131099893;

        public static final int primary_text_default_material_dark = 2131099906;

        public static final int ripple_material_light = 2131099915;

        public static final int secondary_text_default_material_dark = 2131099917;

        public static final int secondary_text_default_material_light = 2131099918;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165295;

        public static final int compat_button_inset_vertical_material = 2131165296;

        public static final int compat_button_padding_horizontal_material = 2131165297;

        public static final int compat_button_padding_vertical_material = 2131165298;

        public static final int compat_control_corner_material = 2131165299;

        public static final int notification_action_icon_size = 2131165563;

        public static final int notification_action_text_size = 2131165564;

        public static final int notification_big_circle_margin = 2131165565;

        public static final int notification_content_margin_start = 2131165566;

        public static final int notification_large_icon_height = 2131165567;

        public static final int notification_large_icon_width = 2131165568;

        public static final int notification_main_column_padding_top = 2131165569;

        public static final int notification_media_narrow_margin = 2131165570;

        public static final int notification_right_icon_size = 2131165571;

        public static final int notification_right_side_padding_top = 2131165572;

        public static final int notification_small_icon_background_padding = 2131165573;

        public static final int notification_small_icon_size_as_large = 2131165574;

        public static final int notification_subtext_size = 2131165575;

        public static final int notification_top_pad = 2131165576;

        public static final int notification_top_pad_large_text = 2131165577;
    }

    public static final class drawable {
        private drawable() {
        }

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
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296307;

        public static final int action_container = 2131296315;

        public static final int action_divider = 2131296317;

        public static final int action_image = 2131296318;

        public static final int action_text = 2131296324;

        public static final int actions = 2131296325;

        public static final int async = 2131296357;

        public static final int blocking = 2131296375;

        public static final int cancel_action = 2131296410;

        public static final int chronometer = 2131296439;

        public static final int end_padder = 2131296533;

        public static final int forever = 2131296597;

        public static final int icon = 2131296632;

        public static final int icon_group = 2131296633;

        public static final int info = 2131296659;

        public static final int italic = 2131296674;

        public static final int line1 = 2131296699;

        public static final int line3 = 2131296700;

        public static final int media_actions = 2131296717;

        public static final int normal = 2131296778;

        public static final int notification_background = 2131296779;

        public static final int notification_main_column = 2131296780;

        public static final int notification_main_column_container = 2131296781;

        public static final int right_icon = 2131296931;

        public static final int right_side = 2131296933;

        public static final int status_bar_latest_event_content = 2131297034;

        public static final int text = 2131297065;

        public static final int text2 = 2131297067;

        public static final int time = 2131297084;

        public static final int title = 2131297089;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361796;

        public static final int google_play_services_version = 2131361805;

        public static final int status_bar_notification_info_maxnum = 2131361837;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131493112;

        public static final int notification_action_tombstone = 2131493113;

        public static final int notification_media_action = 2131493114;

        public static final int notification_media_cancel_action = 2131493115;

        public static final int notification_template_big_media = 2131493116;

        public static final int notification_template_big_media_custom = 2131493117;

        public static final int notification_template_big_media_narrow = 2131493118;

        public static final int notification_template_big_media_narrow_custom = 2131493119;

        public static final int notification_template_custom_big = 2131493120;

        public static final int notification_template_icon_group = 2131493121;

        public static final int notification_template_lines_media = 2131493122;

        public static final int notification_template_media = 2131493123;

        public static final int notification_template_media_custom = 2131493124;

        public static final int notification_template_part_chronometer = 2131493125;

        public static final int notification_template_part_time = 2131493126;
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_unknown_issue = 2131886349;

        public static final int s1 = 2131886610;

        public static final int s2 = 2131886611;

        public static final int s3 = 2131886612;

        public static final int s4 = 2131886613;

        public static final int s5 = 2131886614;

        public static final int s6 = 2131886615;

        public static final int s7 = 2131886616;

        public static final int status_bar_notification_info_overflow = 2131886624;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131952036;

        public static final int TextAppearance_Compat_Notification_Info = 2131952037;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131952038;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131952039;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131952040;

        public static final int TextAppearance_Compat_Notification_Media = 2131952041;

        public static final int TextAppearance_Compat_Notification_Time = 2131952042;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131952043;

        public static final int TextAppearance_Compat_Notification_Title = 2131952044;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131952045;

        public static final int Theme_IAPTheme = 2131952108;

        public static final int Widget_Compat_NotificationActionContainer = 2131952308;

        public static final int Widget_Compat_NotificationActionText = 2131952309;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AdsAttrs = {2130968613, 2130968614, 2130968615};

        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;

        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] FontFamily = {2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009};

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969002, 2130969010, 2130969011, 2130969012, 2130969677};

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
