/*
 * Turns a push message of type NOTIFICATION into an Android notification by overriding the
 * BaseNotification hooks for the builder, channel, group, LED, sound, vibration and key. Each hook
 * reads gcmMessage again and checks its type and notification payload on every call.
 * customizeBuilder fills the main builder through applyToast and, when public text exists, a
 * second builder for the lock-screen public version. On Android O and later, createChannel builds
 * a channel from the payload and caches it, and getChannelId and createChannelGroup follow the
 * same payload fields. Invalid content makes the builder and LED/sound/vibration hooks throw
 * IllegalArgumentException, while the channel and group hooks log and return null.
 */
package app.notification.content;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.drawable.DrawableIds;
import app.drawable.StringIds;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.notify.core.ui.notifications.BaseNotification;
import ru.pelraro.notify.core.ui.notifications.NotificationId;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;

public final class ContentNotification extends BaseNotification {
    /**
     * Used both as the log tag and as the second argument of every loadBitmap call.
     */
    private static final String TAG = "ContentNotification";

    /**
     * The only source of notification content; it is not checked in the constructor, so a wrong
     * type or missing payload surfaces only when a hook runs.
     */
    @NonNull
    private final NotifyGcmMessage gcmMessage;
    @NonNull
    private final ImageLoader bitmapLoader;
    /**
     * Fixed at construction; selects the low or high priority channel id in getChannelId and for
     * the public version.
     */
    private final boolean lowPriority;

    public ContentNotification(@NonNull Context context,
                               @NonNull ImageLoader bitmapLoader,
                               @NonNull NotifyGcmMessage gcmMessage,
                               boolean lowPriority) {
        super(context);
        this.bitmapLoader = bitmapLoader;
        this.gcmMessage = gcmMessage;
        this.lowPriority = lowPriority;
    }

    /**
     * Every payload-reading hook calls this first, so a message of any other type (for example
     * INAPP) is rejected before its notification field is touched.
     */
    private void checkMessageType(@NonNull NotifyGcmMessage.MessageType expectedType)
            throws NotifyGcmMessage.IllegalContentException {
        if (gcmMessage.type != expectedType) {
            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + gcmMessage.type);
        }
    }

    /**
     * Logs which field is missing under the NotifyGcmMessage tag, then throws, so callers can
     * treat a null payload like any other content error.
     */
    private static void requireNonNullValue(@Nullable Object value, @NonNull String name)
            throws NotifyGcmMessage.IllegalContentException {
        if (value == null) {
            Logger.warn("NotifyGcmMessage", name + " must be set");
            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
        }
    }

    /**
     * Runs the base customization first, then applies the toast content on top of it.
     */
    @Override
    protected final void customizeBuilder(NotificationCompat.Builder builder) {
        super.customizeBuilder(builder);

        try {
            checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
            NotifyGcmMessage.Notification pushState = gcmMessage.notification;
            requireNonNullValue(pushState, "Notification");
            NotifyGcmMessage.Notification.Toast toast = pushState.toast;
            NotifyGcmMessage.requireNotNull(toast, "Toast");
            // A public version needs both a public title and public content; if either is empty,
            // no public version is set.
            boolean publicVersionAvailable = !TextUtils.isEmpty(toast.public_content) &&
                    !TextUtils.isEmpty(toast.public_title);
            applyToast(builder, toast, false);
            if (publicVersionAvailable) {
                // The public builder uses only the fixed low or high channel id, never the custom
                // channel from createChannel.
                String channelId = context.getString(isLowPriority()
                        ? StringIds.libnotify_low_notification_id
                        : StringIds.libnotify_high_notification_id);
                NotificationCompat.Builder publicVersionBuilder = new NotificationCompat.Builder(context, channelId);
                // With publicVersion true, applyToast takes title, text, ticker and expanded text
                // from the public fields, while icon, colour, images and buttons stay the same as
                // the full version.
                applyToast(publicVersionBuilder, toast, true);
                builder.setPublicVersion(publicVersionBuilder.build());
            }
        } catch (NotifyGcmMessage.IllegalContentException ex) {
            // Content errors here are not recoverable, so they are rethrown unchecked and the
            // notification is not built.
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Cache for createChannel; set only after a channel is fully built, so failed or skipped
     * attempts are retried on the next call.
     */
    @Nullable
    private NotificationChannel channel;

    @Override
    protected final NotificationChannel createChannel() {
        // Channels exist only from Android O; older versions get null and use the builder settings
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        if (channel == null) {
            try {
                checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
                NotifyGcmMessage.Notification pushState = gcmMessage.notification;
                requireNonNullValue(pushState, "Notification");
                // Without both an id and a name no custom channel is made; null is returned and
                // nothing is cached.
                if (TextUtils.isEmpty(pushState.channel_id) || TextUtils.isEmpty(pushState.channel_name)) {
                    return null;
                }
                int importance;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    importance = NotificationManager.IMPORTANCE_NONE;
                } else {
                    if (pushState.channel_importance == null) {
                        // Caught below, so a missing importance makes the method log and return
                        // null rather than fail.
                        throw new NotifyGcmMessage.IllegalContentException(
                                "channel_importance (ChannelImpotrance) cannot be null!");
                    }
                    switch (pushState.channel_importance) {
                        case DEFAULT:
                            importance = NotificationManager.IMPORTANCE_DEFAULT;
                            break;
                        case HIGH:
                            importance = NotificationManager.IMPORTANCE_HIGH;
                            break;
                        case LOW:
                            importance = NotificationManager.IMPORTANCE_LOW;
                            break;
                        default:
                            // An IllegalArgumentException is not caught by the
                            // IllegalContentException handler, so an unmatched importance value
                            // escapes to the caller.
                            throw new IllegalArgumentException();
                    }
                }
                NotificationChannel newChannel = new NotificationChannel(
                        pushState.channel_id, pushState.channel_name, importance);
                newChannel.setDescription(pushState.channel_description);
                // Lights are enabled only when the payload turns LED on and the parsed colour is
                // non-zero; a colour of 0 turns lights off even when use_led is 1.
                if (isLedEnabled() && getLedColor() != 0) {
                    newChannel.enableLights(true);
                    newChannel.setLightColor(getLedColor());
                } else {
                    newChannel.enableLights(false);
                }
                if (isVibrationEnabled()) {
                    newChannel.enableVibration(true);
                    // Android reads the pattern as alternating off and on durations in
                    // milliseconds: wait 500 ms, then vibrate 500 ms.
                    newChannel.setVibrationPattern(new long[] { 500, 500 });
                } else {
                    newChannel.enableVibration(false);
                }
                // Disabling sound overrides the payload importance, so a HIGH channel with
                // use_sound not equal to 1 is stored as LOW.
                if (!isSoundEnabled()) {
                    newChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                }
                if (!TextUtils.isEmpty(pushState.group_id) && !TextUtils.isEmpty(pushState.group_name)) {
                    // The channel joins the group only when createChannelGroup would also produce
                    // that group, since both require a non-empty group_id and group_name.
                    newChannel.setGroup(pushState.group_id);
                }
                channel = newChannel;
            } catch (NotifyGcmMessage.IllegalContentException ex) {
                Logger.error(TAG, "Failed to build notification channel", ex);
                return null;
            }
        }
        return channel;
    }

    @NonNull
    @Override
    public final String getChannelId() {
        // Low-priority notifications always use the fixed low channel id, even when the payload
        // defines a custom channel.
        if (isLowPriority()) {
            return context.getString(StringIds.libnotify_low_notification_id);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the payload channel id wins; if createChannel returns null (older
                // version, missing fields or a content error) the fixed high channel id is used.
                NotificationChannel channel = createChannel();
                if (channel != null && !TextUtils.isEmpty(channel.getId())) {
                    return channel.getId();
                }
            }
            return context.getString(StringIds.libnotify_high_notification_id);
        }
    }

    @Override
    protected final NotificationChannelGroup createChannelGroup() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        try {
            checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
            NotifyGcmMessage.Notification pushState = gcmMessage.notification;
            requireNonNullValue(pushState, "Notification");
            if (TextUtils.isEmpty(pushState.group_id) || TextUtils.isEmpty(pushState.group_name)) {
                return null;
            }
            return new NotificationChannelGroup(pushState.group_id, pushState.group_name);
        } catch (NotifyGcmMessage.IllegalContentException ex) {
            Logger.error(TAG, "Failed to build notification channel group", ex);
            return null;
        }
    }

    @NonNull
    @Override
    public final NotificationId getNotificationId() {
        return NotificationId.CONTENT;
    }

    /**
     * An unset or unparsable led_color gives white, so a payload with use_led 1 and no colour
     * still lights the LED in white.
     */
    @Override
    protected final int getLedColor() {
        try {
            checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
            NotifyGcmMessage.Notification pushState = gcmMessage.notification;
            requireNonNullValue(pushState, "Notification");
            Integer color = NotifyGcmMessage.parseColor(pushState.led_color);
            return color != null ? color : Color.WHITE;
        } catch (NotifyGcmMessage.IllegalContentException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    @Nullable
    @Override
    public final Long getTimeout() {
        return null;
    }

    @Override
    protected final Uri getSound() {
        String soundName = context.getString(StringIds.libnotify_resource_sound);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!TextUtils.isEmpty(soundName)) {
            // With a null type argument, getIdentifier needs the type inside the name, such as
            // "raw/chime"; it returns 0 when nothing matches, which keeps the default ringtone.
            int soundResource = context.getResources().getIdentifier(soundName, null, context.getPackageName());
            if (soundResource > 0) {
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getResources().getResourcePackageName(soundResource)
                        + '/' + context.getResources().getResourceTypeName(soundResource)
                        + '/' + context.getResources().getResourceEntryName(soundResource));
            } else {
                Logger.warn(TAG, "Sound id %d not found for sound name (from resources) %s",
                        soundResource, soundName);
            }
        }
        return uri;
    }

    @NonNull
    @Override
    public final String getNotificationKey() {
        // INAPP messages are keyed by message id and all others by push id; applyToast puts the
        // same value in the notification_id extra of every action intent.
        return gcmMessage.type == NotifyGcmMessage.MessageType.INAPP
                ? gcmMessage.getMessageId()
                : gcmMessage.getPushId();
    }

    @Override
    protected final boolean isLedEnabled() {
        try {
            checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
            NotifyGcmMessage.Notification pushState = gcmMessage.notification;
            requireNonNullValue(pushState, "Notification");
            return pushState.use_led != null && pushState.use_led == 1;
        } catch (NotifyGcmMessage.IllegalContentException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    @Override
    protected final boolean isSoundEnabled() {
        try {
            checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
            NotifyGcmMessage.Notification pushState = gcmMessage.notification;
            requireNonNullValue(pushState, "Notification");
            return pushState.use_sound != null && pushState.use_sound == 1;
        } catch (NotifyGcmMessage.IllegalContentException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    @Override
    protected final boolean isVibrationEnabled() {
        try {
            checkMessageType(NotifyGcmMessage.MessageType.NOTIFICATION);
            NotifyGcmMessage.Notification pushState = gcmMessage.notification;
            requireNonNullValue(pushState, "Notification");
            return pushState.use_vibration != null && pushState.use_vibration == 1;
        } catch (NotifyGcmMessage.IllegalContentException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    @Override
    public final boolean isOngoing() {
        return false;
    }

    @Override
    public final boolean isLowPriority() {
        return lowPriority;
    }

    @Override
    public final boolean isSilent() {
        return false;
    }

    /**
     * Fills one builder from the toast: texts, time, small icon, accent colour, delete and open
     * intents, large icon, expanded style and buttons, in that order; publicVersion switches only
     * the text fields.
     */
    private void applyToast(@NonNull NotificationCompat.Builder builder,
                             @NonNull NotifyGcmMessage.Notification.Toast toast,
                             boolean publicVersion) throws NotifyGcmMessage.IllegalContentException {

        builder.setContentTitle(publicVersion ? toast.public_title : toast.title);
        builder.setContentText(publicVersion ? toast.public_content : toast.content);
        builder.setTicker(publicVersion ? toast.public_content : toast.content);
        // Uses the message timestamp as the shown time rather than the moment of posting.
        builder.setWhen(gcmMessage.timestamp);
        // FLAG_IMMUTABLE exists from Android M and is required for PendingIntents on newer
        // versions; each later setContentIntent call overrides this one.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        @DrawableRes
        int icon = DrawableIds.libnotify_default_icon;
        String iconName = toast.icon_name;
        if (!TextUtils.isEmpty(iconName)) {
            icon = context.getResources().getIdentifier(iconName, null, context.getPackageName());
            if (icon <= 0) {
                Logger.warn(TAG, "Resource id %d not found for icon name %s", icon, iconName);
                icon = DrawableIds.libnotify_default_icon;
            }
        } else {
            String nameFromResources = context.getString(StringIds.libnotify_resource_icon_id);
            if (!TextUtils.isEmpty(nameFromResources)) {
                icon = context.getResources().getIdentifier(nameFromResources, null, context.getPackageName());
                if (icon <= 0) {
                    Logger.warn(TAG, "Resource id %d not found for icon name (from resources) %s",
                            icon, nameFromResources);
                    icon = DrawableIds.libnotify_default_icon;
                }
            }
        }
        builder.setSmallIcon(icon);

        // Accent colour order: the toast accent_color, then the colour resource named in string
        // resources; if neither yields a value, setColor is not called and the builder keeps its
        // existing colour.
        Integer color = NotifyGcmMessage.parseColor(toast.accent_color);
        if (color == null) {
            // trying get color from resources
            String colorFromResources = context.getString(StringIds.libnotify_resource_color_id);
            if (!TextUtils.isEmpty(colorFromResources)) {
                int colorResource = context.getResources().getIdentifier(colorFromResources, null,
                        context.getPackageName());
                // getIdentifier returns 0 for an unknown name, so only a positive id is resolved
                // to a colour.
                if (colorResource > 0) {
                    color = ContextCompat.getColor(context, colorResource);
                } else {
                    Logger.warn(TAG, "Color id %d not found for color name (from resources) %s",
                            colorResource, colorFromResources);
                }
            }
        }
        if (color != null) {
            //noinspection ConstantConditions
            builder.setColor(color);
        }

        ActionIntentBuilder deleteIntentBuilder = new ActionIntentBuilder(context,
                BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION.toString());
        // The key sent with the delete, open and button actions is the same one returned by
        // getNotificationKey.
        deleteIntentBuilder.putExtra("notification_id", gcmMessage.type == NotifyGcmMessage.MessageType.INAPP
                ? gcmMessage.getMessageId()
                : gcmMessage.getPushId());
        PendingIntent deleteIntent = deleteIntentBuilder.build();
        builder.setDeleteIntent(deleteIntent);

        ActionIntentBuilder openIntentBuilder = new ActionIntentBuilder(context,
                BusMessageType.NOTIFY_MANAGER_OPEN_ACTION.toString());
        openIntentBuilder.putExtra("notification_id", gcmMessage.type == NotifyGcmMessage.MessageType.INAPP
                ? gcmMessage.getMessageId()
                : gcmMessage.getPushId());
        PendingIntent openIntent = openIntentBuilder.build();
        // This open intent is the content intent that remains on the notification, replacing the
        // earlier empty one.
        builder.setContentIntent(openIntent);

        // The large icon comes from icon_url, or from big_image_url when icon_url is empty; if
        // both are empty, no image is loaded.
        if (!TextUtils.isEmpty(TextUtils.isEmpty(toast.icon_url)
                ? toast.big_image_url : toast.icon_url)) {
            try {
                Bitmap bitmap = bitmapLoader.loadBitmap(TextUtils.isEmpty(toast.icon_url)
                                ? toast.big_image_url : toast.icon_url,
                        TAG);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                } else {
                    Logger.info(TAG, "Not found bitmap to show small image notification");
                }
            } catch (Exception ex) {
                Logger.error(TAG, "Failed to show image small image.", ex);
            }
        }

        // The expanded text, shown without a big image and when one fails, is public_content for
        // the public version; otherwise it is big_content, or content when big_content is empty.
        final String bigText = publicVersion ? toast.public_content
                : TextUtils.isEmpty(toast.big_content) ? toast.content : toast.big_content;
        // Without a big image URL the expanded view is plain text; otherwise a picture style is
        // tried with text as the fallback at every failure.
        if (TextUtils.isEmpty(toast.big_image_url)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        } else {
            try {
                NotificationCompat.Style bigPictureStyle;
                NotificationCompat.BigPictureStyle bigPictureStyleClass = new NotificationCompat.BigPictureStyle();
                bigPictureStyle = bigPictureStyleClass;
                // The same URL as the large icon is loaded again here for the expanded view's
                // large icon, using big_image_url when icon_url is empty.
                if (!TextUtils.isEmpty(TextUtils.isEmpty(toast.icon_url) ? toast.big_image_url : toast.icon_url)) {
                    Bitmap bitmap = bitmapLoader.loadBitmap(TextUtils.isEmpty(toast.icon_url)
                                    ? toast.big_image_url : toast.icon_url,
                            TAG);
                    if (bitmap != null) {
                        int desiredWidth = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                        int desiredHeight = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                        // Images within the system large-icon size are used unchanged; larger ones
                        // are scaled down.
                        if (bitmap.getWidth() <= desiredWidth && bitmap.getHeight() <= desiredHeight) {
                            bigPictureStyleClass.bigLargeIcon(bitmap);
                        } else {
                            Logger.info(TAG, "Downscale image to %s %d x %d", TextUtils.isEmpty(toast.icon_url)
                                    ? toast.big_image_url : toast.icon_url, desiredWidth, desiredHeight);
                            // Scaling goes to exactly desiredWidth by desiredHeight, so the aspect
                            // ratio is not kept: a 512×256 image becomes a square if both
                            // dimensions are equal.
                            bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, false);
                            bigPictureStyleClass.bigLargeIcon(bitmap);
                        }
                    } else {
                        Logger.info(TAG, "Not found bitmap for show big large icon image notification." +
                                " Fallback to text");
                        // Replacing the style here makes the identity check below skip loading the
                        // big picture.
                        bigPictureStyle = new NotificationCompat.BigTextStyle().bigText(bigText);
                    }
                }

                // the big picture is loaded only if the large icon did not fall back to text
                if (bigPictureStyle == bigPictureStyleClass) {
                    // Reached when there is no large-icon URL or its bitmap loaded; a null big
                    // picture also falls back to text.
                    Bitmap bigPicture = bitmapLoader.loadBitmap(toast.big_image_url, TAG);
                    if (bigPicture != null) {
                        bigPictureStyleClass.bigPicture(bigPicture);
                        // The summary under the picture is the collapsed text: public_content for
                        // the public version, content otherwise.
                        bigPictureStyleClass.setSummaryText(publicVersion ? toast.public_content : toast.content);
                    } else {
                        Logger.info(TAG, "Not found bitmap for show big image notification. Fallback to text");
                        bigPictureStyle = new NotificationCompat.BigTextStyle().bigText(bigText);
                    }
                }

                builder.setStyle(bigPictureStyle);
            } catch (Exception ex) {
                // Any exception while loading or scaling replaces the whole picture style with the
                // text style.
                Logger.error(TAG, "Failed to show image notification. Fallback to text.", ex);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
            }
        }

        NotifyGcmMessage.Notification.Button[] buttons = toast.buttons;
        // A null button array is treated as no buttons.
        if (buttons == null) {
            buttons = NotifyGcmMessage.getEmptyButtons();
        }
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets its own intent carrying the notification key and its position, so
            // the receiver can tell which button was pressed.
            ActionIntentBuilder buttonIntentBuilder = new ActionIntentBuilder(context,
                    BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION.toString());
            buttonIntentBuilder.putExtra("notification_id", gcmMessage.type == NotifyGcmMessage.MessageType.INAPP
                    ? gcmMessage.getMessageId()
                    : gcmMessage.getPushId());
            buttonIntentBuilder.putExtra("button_index", Integer.valueOf(i));
            PendingIntent buttonIntent = buttonIntentBuilder.build();
            NotifyGcmMessage.Notification.Button button = buttons[i];
            int icon2 = DrawableIds.libnotify_default_icon;
            // A button icon name that does not resolve keeps the default icon instead of failing.
            if (!TextUtils.isEmpty(button.icon_name)) {
                int iconResource = context.getResources().getIdentifier(button.icon_name, null, context.getPackageName());
                if (iconResource > 0) {
                    icon2 = iconResource;
                }
            }

            String text = button.text;
            // The text check runs after the button's PendingIntent is built; an
            // IllegalContentException from it leaves applyToast and reaches customizeBuilder,
            // which rethrows it as IllegalArgumentException.
            NotifyGcmMessage.requireNonEmpty(text, "Text");
            builder.addAction(icon2, text, buttonIntent);
        }
    }
}
