/*
 * Collects named int constants for stream identifiers and for common Google Play services and
 * sign-in texts. Most are fixed at their declarations, while four stream fields are blank finals
 * that get their values in the static block when the class is initialized.
 */
package ru.pelraro.channel.resources;

public final class ResourceIds {
    /**
     * This field and the three other stream fields are set in the static block rather than by a
     * constant initializer, so they are not compile-time constants, and other classes read them at
     * run time instead of copying the number in.
     */
    public static final int channel_stream_id;
    public static final int channel_stream_id_kid;
    /**
     * Constant initializers make these compile-time constants, which other classes copy into their
     * own code, so a changed value only reaches them once they are rebuilt. The common_* values
     * rise by one per entry.
     */
    public static final int common_google_play_services_enable_button = 2131886341;
    public static final int common_google_play_services_enable_text = 2131886342;
    public static final int common_google_play_services_enable_title = 2131886343;
    public static final int common_google_play_services_install_button = 2131886344;
    public static final int common_google_play_services_install_text = 2131886345;
    public static final int common_google_play_services_install_title = 2131886346;
    public static final int common_google_play_services_notification_channel_name = 2131886347;
    public static final int common_google_play_services_notification_ticker = 2131886348;
    public static final int common_google_play_services_unknown_issue = 2131886349;
    public static final int common_google_play_services_unsupported_text = 2131886350;
    public static final int common_google_play_services_update_button = 2131886351;
    public static final int common_google_play_services_update_text = 2131886352;
    public static final int common_google_play_services_update_title = 2131886353;
    public static final int common_google_play_services_updating_text = 2131886354;
    public static final int common_google_play_services_wear_update_text = 2131886355;
    public static final int common_open_on_phone = 2131886356;
    public static final int common_signin_button_text = 2131886357;
    public static final int common_signin_button_text_long = 2131886358;
    public static final int status_bar_notification_info_overflow = 2131886624;
    public static final int stream_id;
    public static final int stream_id_kid;

    static {
        // The order within the block does not matter, since each of the four fields is assigned
        // exactly once, as a blank final requires.
        channel_stream_id = 2131886333;
        channel_stream_id_kid = 2131886334;
        stream_id = 2131886625;
        stream_id_kid = 2131886627;
    }
}
