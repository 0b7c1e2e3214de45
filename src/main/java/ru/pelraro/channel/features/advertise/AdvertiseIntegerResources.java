/*
 * Groups integer identifiers for integer resources, such as animation durations, column counts and
 * limits, as public static constants. The values are not contiguous, so no identifier can be
 * computed from another by adding an offset. One field, mytarget_slot_id, is a blank final set in
 * the static block, so unlike the rest it is assigned when the class initializes and is not a
 * compile-time constant.
 */
package ru.pelraro.channel.features.advertise;

public final class AdvertiseIntegerResources {
    public static final int abc_config_activityDefaultDur = 2131361792; //integer
    public static final int abc_config_activityShortDur = 2131361793; //integer
    public static final int app_bar_elevation_anim_duration = 2131361794; //integer
    public static final int bottom_sheet_slide_duration = 2131361795; //integer
    public static final int cancel_button_image_alpha = 2131361796; //integer
    public static final int com_vk_sdk_AppId = 2131361797; //integer
    public static final int config_navAnimTime = 2131361798; //integer
    public static final int config_tooltipAnimTime = 2131361799; //integer
    public static final int design_snackbar_text_max_lines = 2131361800; //integer
    public static final int design_tab_indicator_anim_duration_ms = 2131361801; //integer
    /**
     * The sequence skips from 2131361801 to 2131361803 here and later jumps by larger gaps, so the
     * order of the fields says nothing about which values are adjacent.
     */
    public static final int exo_media_button_opacity_percentage_disabled = 2131361803; //integer
    public static final int exo_media_button_opacity_percentage_enabled = 2131361804; //integer
    public static final int google_play_services_version = 2131361805; //integer
    public static final int hide_password_duration = 2131361806; //integer
    public static final int mtrl_badge_max_character_count = 2131361819; //integer
    public static final int mtrl_btn_anim_delay_ms = 2131361820; //integer
    public static final int mtrl_btn_anim_duration_ms = 2131361821; //integer
    public static final int mtrl_calendar_header_orientation = 2131361822; //integer
    public static final int mtrl_calendar_selection_text_lines = 2131361823; //integer
    public static final int mtrl_calendar_year_selector_span = 2131361824; //integer
    public static final int mtrl_card_anim_delay_ms = 2131361825; //integer
    public static final int mtrl_card_anim_duration_ms = 2131361826; //integer
    public static final int mtrl_chip_anim_duration = 2131361827; //integer
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361828; //integer

    /**
     * Declared without a value; the static block below supplies it, and because the field is final
     * the language requires exactly one assignment before class initialization ends.
     */
    public static final int mytarget_slot_id; //integer

    public static final int recycler_video_columns = 2131361832; //integer
    public static final int show_password_duration = 2131361835; //integer
    public static final int slide_anim_duration = 2131361836; //integer
    public static final int status_bar_notification_info_maxnum = 2131361837; //integer
    public static final int swipe_to_close_anim_duration = 2131361838; //integer
    public static final int video_preferences_quality_columns = 2131361840; //integer
    public static final int video_preferences_quality_columns_landscape = 2131361841; //integer

    static {
        // This value falls numerically between mtrl_tab_indicator_anim_duration_ms and
        // recycler_video_columns, although the field is declared elsewhere in the class.
        mytarget_slot_id = 2131361829;
    }
}
