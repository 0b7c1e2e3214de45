/*
 * Models a push payload as plain public fields grouped into nested Gsonable types. These are the
 * top-level message with its metadata and type, a Notification with toast, channel and landing
 * settings, an InApp section with show limits and trigger events, and a Direct section. Enum
 * constants carry @JsonName strings that match their lowercase wire values. Static helpers check
 * required values and colors by throwing IllegalContentException, and hand out shared empty arrays
 * and the two built-in landings that findLanding returns for the dismiss and open_main aliases.
 * Push and message ids are read lazily from metadata and cached in transient fields.
 */
package ru.pelraro.libnotify.gcm;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.notify.core.utils.Gsonable;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.json.JsonName;

public final class NotifyGcmMessage implements Gsonable {

    /**
     * Checked exception raised by the validation helpers and findLanding when payload content is
     * missing or malformed; the message text is the only detail it carries.
     */
    public static final class IllegalContentException extends Exception {
        public IllegalContentException(String message) {
            super(message);
        }
    }

    private static final String TAG = "NotifyGcmMessage";

    public enum Priority {
        @JsonName("default")
        DEFAULT,
        @JsonName("high")
        HIGH,
        @JsonName("low")
        LOW,
    }

    public enum MessageType {
        @JsonName("ping")
        PING,
        @JsonName("notification")
        NOTIFICATION,
        @JsonName("direct")
        DIRECT,
        @JsonName("fetch_content")
        FETCH_CONTENT,
        @JsonName("inapp")
        INAPP,
    }

    public enum ApplicationState {
        @JsonName("any")
        ANY,
        @JsonName("background")
        BACKGROUND,
        @JsonName("foreground")
        FOREGROUND,
    }

    public static final class Notification implements Gsonable {
        public static final class Action implements Gsonable {
            public enum ActionType {
                @JsonName("event")
                EVENT,
                @JsonName("callback")
                CALLBACK,
            }

            public String name;
            public String value;
            public @Nullable ActionType type;
        }

        public static final class Button implements Gsonable {
            public String text;
            public String landing;
            public String icon_name;
            public Action[] actions;
        }

        public static final class Landing implements Gsonable {
            public static final class WebView implements Gsonable {
                // empty
            }

            public static final class ColorScheme implements Gsonable {
                public String btn_text;
                public String accent;
                public String close_btn;
                public String text;
                public String bg;
            }

            public static final class Template implements Gsonable {
                public String title;
                public String content;
                public String top_image_url;
                public String image_url;
                public ColorScheme colors;
            }

            public static final class Activity implements Gsonable {
                public Button[] buttons;
                public Template template;

                public Action[] dismiss_actions;
                /**
                 * Defaults to the enum name "DISMISS", which findLanding matches
                 * case-insensitively, so an Activity without this field resolves to the shared
                 * dismiss landing.
                 */
                public String dismiss_landing = LandingType.DISMISS.name();
                public Action[] open_actions;
            }

            public static final class Share implements Gsonable {
                // empty
            }

            public static final class Link implements Gsonable {
                public String url;
            }

            public enum LandingType {
                @JsonName("activity")
                ACTIVITY,
                @JsonName("webview")
                WEBVIEW,
                @JsonName("deeplink")
                DEEPLINK,
                @JsonName("weblink")
                WEBLINK,
                @JsonName("share")
                SHARE,
                @JsonName("dismiss")
                DISMISS,
                @JsonName("open_main")
                OPEN_MAIN,
            }

            /**
             * Nullable; the built-in DISMISS and OPEN_MAIN landings set only this field and leave
             * activity and both links null.
             */
            public @Nullable LandingType type;
            public Activity activity;
            public Link deeplink;
            public Link weblink;
        }

        public static final class Toast implements Gsonable {
            public String accent_color;
            public String title;
            public String icon_url;
            public String icon_name;
            public String content;
            public String public_content;
            public String public_title;
            public String big_content;
            public String big_image_url;
            public String landing;
            public Button[] buttons;
            public Action[] open_actions;
            public Action[] dismiss_actions;
        }

        public Toast toast;

        public String channel_id;
        public String channel_name;
        public String channel_description;
        /**
         * Starts as HIGH rather than DEFAULT when the payload leaves it unset.
         */
        public Priority channel_importance = Priority.HIGH;
        public Integer use_sound;
        public Integer use_vibration;
        public Integer use_led;
        public String led_color;

        public String group_id;
        public String group_name;

        public Long min_application_state_time;

        /**
         * Dictionary that findLanding searches by alias.
         */
        public Map<String, Landing> landing;

        public Integer show_expired;

        /**
         * Starts as ANY when the payload leaves it unset.
         */
        public ApplicationState required_application_state = ApplicationState.ANY;

        /**
         * Resolves an alias in a fixed order. A null map or empty alias fails first, then the
         * reserved aliases are matched case-insensitively against the enum names, and only then is
         * the map consulted. For example "dismiss" or "Dismiss" returns the shared DISMISS landing
         * even if the map has its own "dismiss" entry, while an alias "promo" absent from the map
         * throws. The map is raw, so a non-Landing value would fail the cast with
         * ClassCastException rather than IllegalContentException.
         */
        public static Landing findLanding(String alias, Map landingData) throws IllegalContentException {
            if (landingData == null || TextUtils.isEmpty(alias)) {
                Logger.error("ERROR", "%s - %s", alias, landingData);
                throw new IllegalContentException("Landing must be configured");
            }

            if (Landing.LandingType.DISMISS.name().equalsIgnoreCase(alias)) {
                return getDismissLanding();
            }

            if (Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(alias)) {
                return getOpenMainLanding();
            }

            Landing landing = (Landing) landingData.get(alias);

            if (landing == null) {
                throw new IllegalContentException("Landing not found in dictionary");
            }

            return landing;
        }
    }

    public static final class InApp implements Gsonable {
        public enum TriggerMode {
            @JsonName("all")
            ALL,
            @JsonName("any")
            ANY,
        }

        public static final class TriggerEvent implements Gsonable {
            public String name;
            public Integer timeout;
            public String value;

            @Override
            public final String toString() {
                return "TriggerEvent{" +
                        "name='" + name + '\'' +
                        ", timeout=" + timeout +
                        ", value='" + value + '\'' +
                        '}';
            }
        }

        @NonNull
        public String inapp_landing;
        @NonNull
        public Integer track_single_session;
        @NonNull
        public Integer max_track_time;
        @NonNull
        public Integer show_count_period;
        @NonNull
        public Integer show_count_limit;
        @NonNull
        public Integer min_show_timeout;
        @Nullable
        public TriggerMode trigger_mode;
        @Nullable
        public List<TriggerEvent> trigger_events;
        @NonNull
        public Long timestamp;
        /**
         * Landing dictionary for the in-app case, in the same shape that Notification.findLanding
         * accepts.
         */
        @NonNull
        public Map<String, Notification.Landing> landing;
    }

    public static final class Direct implements Gsonable {
        String content;
    }

    /**
     * Shared zero-length arrays handed out by getEmptyActions and getEmptyButtons; being empty,
     * they cannot be altered through any caller.
     */
    private static final Notification.Action[] EMPTY_ACTIONS = new Notification.Action[0];
    private static final Notification.Button[] EMPTY_BUTTONS = new Notification.Button[0];

    /**
     * Single shared instance returned by getDismissLanding and findLanding; its fields are public,
     * so a caller that edits it changes the landing every other caller sees.
     */
    private static final Notification.Landing DISMISS = new Notification.Landing();

    static {
        // Runs right after the field is created, so the type is set before any getter can hand the
        // instance out.
        DISMISS.type = Notification.Landing.LandingType.DISMISS;
    }

    private static final Notification.Landing OPEN_MAIN = new Notification.Landing();

    static {
        OPEN_MAIN.type = Notification.Landing.LandingType.OPEN_MAIN;
    }

    public Notification notification;
    Direct direct;
    public JSONObject metadata;
    public Long ttl;
    public long issue_time;
    public long timestamp = 0;

    @Nullable
    public MessageType type;
    public InApp inapp;
    String instance_id;
    Integer push_status_required;
    public Integer deleted;
    public Integer send_events_immediately;

    /**
     * Caches filled by getPushId and getMessageId; transient keeps them out of default
     * serialization, so a deserialized copy recomputes them from metadata.
     */
    private transient String pushId;
    private transient String messageId;

    /**
     * Transient, so it is not part of the serialized payload.
     */
    public transient String extraData;

    @Nullable
    private static Integer parseColorValue(@Nullable String value) throws IllegalContentException {
        if (value == null) {
            return null;
        }

        if (!value.startsWith("#") && (value.length() == 6 || value.length() == 8)) {
            throw new IllegalContentException("Color must start with '#' and have valid length");
        }

        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException exception) {
            throw new IllegalContentException("Illegal color format");
        }
    }

    @Nullable
    public static Integer parseColor(String value) throws IllegalContentException {
        return parseColorValue(value);
    }

    /**
     * Returns the object unchanged when it is non-null; otherwise logs errorTag followed by " must
     * be set" and throws. The generic type lets callers keep the field's type without a cast,
     * unlike requireNotNullValue, which returns Object.
     */
    public static <T> T requireNotNull(@Nullable T object, @NonNull String errorTag) throws IllegalContentException {
        if (object != null) {
            return object;
        }
        Logger.error(TAG, errorTag + " must be set");

        throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
    }

    public static Object requireNotNullValue(Object object, String errorTag) throws IllegalContentException {
        if (object != null) {
            return object;
        }
        Logger.error(TAG, errorTag + " must be set");
        throw new IllegalContentException("Alias must be set");
    }

    /**
     * Treats both null and "" as missing via TextUtils.isEmpty; a whitespace-only string passes.
     */
    public static String requireNonEmpty(String stringValue, String message) throws IllegalContentException {
        if (TextUtils.isEmpty(stringValue)) {
            Logger.error(TAG, message + " must be set");
            throw new IllegalContentException("Alias must be set");
        }
        return stringValue;
    }

    public static Notification.Action[] getEmptyActions() {
        return EMPTY_ACTIONS;
    }

    public static Notification.Button[] getEmptyButtons() {
        return EMPTY_BUTTONS;
    }

    public static Notification.Landing getDismissLanding() {
        return DISMISS;
    }

    public static Notification.Landing getOpenMainLanding() {
        return OPEN_MAIN;
    }

    @Nullable
    public final String getPushId() {
        if (pushId == null && metadata != null) {
            try {
                // getString throws JSONException when the key is missing; the exception is
                // swallowed so the fallback below applies.
                final String metaPushId = metadata.getString("push_id");
                if (!TextUtils.isEmpty(metaPushId)) {
                    pushId = metaPushId;
                }
            } catch (JSONException ignored) {
            }

            if (pushId == null) {
                pushId = metadata.toString();
            }
        }

        return pushId;
    }

    @Nullable
    public final String getMessageId() {
        if (messageId == null && metadata != null) {
            try {
                final String metaMessageId = metadata.getString("message_id");
                if (!TextUtils.isEmpty(metaMessageId)) {
                    messageId = metaMessageId;
                }
            } catch (JSONException ignored) {
            }

            if (messageId == null) {
                messageId = getPushId();
            }
        }

        return messageId;
    }

    @Override
    public final String toString() {
        return "NotifyGcmMessage{" +
                "id='" + metadata +
                ", ttl=" + ttl +
                ", issue_time=" + issue_time +
                ", timestamp=" + timestamp +
                ", type=" + type +
                '}';
    }
}
