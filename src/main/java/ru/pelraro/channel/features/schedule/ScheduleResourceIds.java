/*
 * Holds int identifiers for the schedule feature as constants on a final class with no methods.
 * Every name it shares with ChannelResourceIds has the same value there, so either class gives the
 * same number for a given name. Two title-line fields exist only here. They are assigned in the
 * static initializer, which makes them run-time values rather than inlined compile-time constants.
 */
package ru.pelraro.channel.features.schedule;

/**
 * Unlike ChannelResourceIds, it has no libnotify job ids, no discommend_dialog_timer and no
 * video_preferences_columns_count.
 */
public final class ScheduleResourceIds {
	public static final int abc_config_activityDefaultDur = 2131361792;
	public static final int abc_config_activityShortDur = 2131361793;
	public static final int app_bar_elevation_anim_duration = 2131361794;
	public static final int bottom_sheet_slide_duration = 2131361795;
	public static final int cancel_button_image_alpha = 2131361796;
	public static final int com_vk_sdk_AppId = 2131361797;
	public static final int config_navAnimTime = 2131361798;
	public static final int config_tooltipAnimTime = 2131361799;
	public static final int design_snackbar_text_max_lines = 2131361800;
	public static final int design_tab_indicator_anim_duration_ms = 2131361801;
	public static final int exo_media_button_opacity_percentage_disabled = 2131361803;
	public static final int exo_media_button_opacity_percentage_enabled = 2131361804;
	public static final int google_play_services_version = 2131361805;
	public static final int hide_password_duration = 2131361806;
	public static final int mtrl_badge_max_character_count = 2131361819;
	public static final int mtrl_btn_anim_delay_ms = 2131361820;
	public static final int mtrl_btn_anim_duration_ms = 2131361821;
	public static final int mtrl_calendar_header_orientation = 2131361822;
	public static final int mtrl_calendar_selection_text_lines = 2131361823;
	public static final int mtrl_calendar_year_selector_span = 2131361824;
	public static final int mtrl_card_anim_delay_ms = 2131361825;
	public static final int mtrl_card_anim_duration_ms = 2131361826;
	public static final int mtrl_chip_anim_duration = 2131361827;
	public static final int mtrl_tab_indicator_anim_duration_ms = 2131361828;
	public static final int mytarget_slot_id = 2131361829;
	public static final int recycler_video_columns = 2131361832;
	/**
	 * Blank final set to 2131361833 below. Together with the next field it fills the numbers
	 * between recycler_video_columns (2131361832) and show_password_duration (2131361835).
	 */
	public static final int schedule_details_first_item_title_lines;
	public static final int schedule_details_item_title_lines;
	public static final int show_password_duration = 2131361835;
	public static final int slide_anim_duration = 2131361836;
	public static final int status_bar_notification_info_maxnum = 2131361837;
	public static final int swipe_to_close_anim_duration = 2131361838;
	public static final int video_preferences_quality_columns = 2131361840;
	public static final int video_preferences_quality_columns_landscape = 2131361841;

	static {
		// Each of the two blank finals must be assigned exactly once here; leaving one out fails
		// compilation.
		schedule_details_first_item_title_lines = 2131361833;
		schedule_details_item_title_lines = 2131361834;
	}
}
