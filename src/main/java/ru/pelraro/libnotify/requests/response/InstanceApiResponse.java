/*
 * Holds the server configuration returned for an instance request as a nested Config of timeouts,
 * limits and integer switches. The Config fields are private and keep their snake_case names, so
 * values are read only through static getters, each of which takes the Config to read. Every field
 * is a boxed type, so any value that was never set stays null and reaches callers as null.
 */
package ru.pelraro.libnotify.requests.response;

import ru.pelraro.libnotify.requests.InstanceRequest;
import ru.pelraro.notify.core.utils.Gsonable;

public class InstanceApiResponse extends NotifyApiResponseBase<InstanceRequest> {

    /**
     * Nothing in this class sets it; if it stays null, passing it to a Config getter throws
     * NullPointerException.
     */
    public Config config;

    public static final class Config implements Gsonable {

        /**
         * Timeouts and intervals are Long while counts and switches are Integer; no unit or range
         * is checked here.
         */
        private Long update_timeout;
        private Integer gcm_delay_after_signout;
        private Integer refresh_push_token_timeout;
        private Long upload_events_timeout;
        private Integer max_events_per_upload;
        private Long events_split_interval;
        private Integer notify_content_timeout;
        private Integer upload_events;
        private Integer save_permanent_events;
        /**
         * The use_* switches, like restrict_background_optimization, are Integer rather than
         * Boolean, so each caller decides how to read their values.
         */
        private Integer use_aggregation;
        private Integer use_keep_activity;
        private Integer use_keep_toast;
        private Integer use_restore_content;
        private Integer use_inapp;
        private Integer restrict_background_optimization;
        private Long inapp_global_show_timeout;
        private Long inapp_fetch_timeout;
        private Long inapp_force_fetch_timeout;

        /**
         * Private, so code outside this class cannot construct a Config directly.
         */
        private Config() {
        }

        /**
         * Each getter reads the field of the passed Config directly and returns null when the
         * value was not set; a null config throws NullPointerException.
         */
        public static Long getUpdateTimeout(Config config) {
            return config.update_timeout;
        }

        public static Integer getGcmDelayAfterSignout(Config config) {
            return config.gcm_delay_after_signout;
        }

        public static Integer getRefreshPushTokenTimeout(Config config) {
            return config.refresh_push_token_timeout;
        }

        public static Long getUploadEventsTimeout(Config config) {
            return config.upload_events_timeout;
        }

        public static Integer getMaxEventsPerUpload(Config config) {
            return config.max_events_per_upload;
        }

        public static Long getEventsSplitInterval(Config config) {
            return config.events_split_interval;
        }

        public static Integer getNotifyContentTimeout(Config config) {
            return config.notify_content_timeout;
        }

        public static Integer getUploadEvents(Config config) {
            return config.upload_events;
        }

        public static Integer getSavePermanentEvents(Config config) {
            return config.save_permanent_events;
        }

        public static Integer getUseAggregation(Config config) {
            return config.use_aggregation;
        }

        public static Integer getUseKeepActivity(Config config) {
            return config.use_keep_activity;
        }

        public static Integer getUseKeepToast(Config config) {
            return config.use_keep_toast;
        }

        public static Integer getUseRestoreContent(Config config) {
            return config.use_restore_content;
        }

        public static Integer getUseInapp(Config config) {
            return config.use_inapp;
        }

        public static Integer getRestrictBackgroundOptimization(Config config) {
            return config.restrict_background_optimization;
        }

        public static Long getInappGlobalShowTimeout(Config config) {
            return config.inapp_global_show_timeout;
        }

        public static Long getInappFetchTimeout(Config config) {
            return config.inapp_fetch_timeout;
        }

        public static Long getInappForceFetchTimeout(Config config) {
            return config.inapp_force_fetch_timeout;
        }

    }

}
