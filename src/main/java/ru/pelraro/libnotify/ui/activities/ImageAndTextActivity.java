/*
 * Landing screen that renders a notification's image-and-text template and sends the chosen action
 * back over the message bus. onCreate takes notification_id and activity_id from the intent and
 * finishes at once when either is missing; otherwise it asks the notify manager for the message
 * before binding its views. onMessageReady checks that the delivered message matches
 * notificationId, then picks the landing named by activityId and applies the template's colors,
 * title, content and up to three buttons. Any failure on that path finishes the screen and reports
 * a render failure. notificationId, activityId, messageBus and dismissed are fields from
 * BaseLandingActivity.
 */
package ru.pelraro.libnotify.ui.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import app.notify.lib.ColorIds;
import app.drawable.DrawableIds;
import app.notify.lib.LayoutIds;
import app.drawable.ResourceIds;
import app.notification.content.ContentMarker;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.IllegalContentException;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification.Landing;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification.Landing.Template;
import ru.pelraro.libnotify.storage.GcmMessageCallback;
import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.DebugUtils;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public class ImageAndTextActivity extends BaseLandingActivity implements GcmMessageCallback {
    private static final String TAG = "ImageAndTextActivity";

    /**
     * Three layout buttons matched by index to the message's buttons; a view with no matching
     * message button is never made visible here.
     */
    private Button[] buttons;
    private AppCompatImageButton closeButton;
    private ImageView imageView;
    private TextView richTextView;
    private TextView titleView;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(LayoutIds.new_activity_image_and_text);

        Intent intent = getIntent();
        // created is false on both failure paths, each of which has already called finish().
        boolean created;
        if (intent == null) {
            Logger.error("BaseLandingActivity", new RuntimeException(), "Null intent is not allowed");
            finish();
            created = false;
        } else {
            Logger.debug("BaseLandingActivity", "create with %s", CoreUtils.bundleToString(intent.getExtras()));
            notificationId = intent.getStringExtra("notification_id");
            activityId = intent.getStringExtra("activity_id");
            if (!TextUtils.isEmpty(notificationId) && !TextUtils.isEmpty(activityId)) {
                // Requests the message data with the notification id and this screen's messageBus;
                // onMessageReady later rejects any message whose id differs from notificationId.
                NotifyApi.processMessage(this,
                        MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_REQUEST_DATA,
                                new Object[]{notificationId, messageBus})
                );
                created = true;
            } else {
                Logger.error("BaseLandingActivity", new RuntimeException(), "Empty notificationId or activityId are not allowed");
                finish();
                created = false;
            }
        }
        // Stops before the view lookups and listener setup once finish() has been called.
        if (!created) {
            return;
        }

        new Handler();
        closeButton = (AppCompatImageButton) findViewById(ResourceIds.closeButton);
        imageView = (ImageView) findViewById(ResourceIds.imageView);
        contentFrame = (FrameLayout) findViewById(ResourceIds.content_frame_layout);
        richTextView = (TextView) findViewById(ResourceIds.richTextView);
        // Index order here is the order in which msgButtons are bound in onMessageReady, so
        // button0 shows the first message button.
        buttons = new Button[] {
                findViewById(ResourceIds.button0),
                findViewById(ResourceIds.button1),
                findViewById(ResourceIds.button2)
        };
        titleView = (TextView) findViewById(ResourceIds.titleTextView);
        richTextView = (TextView) findViewById(ResourceIds.richTextView);

        if (TextUtils.isEmpty(notificationId) || TextUtils.isEmpty(activityId)) {
            DebugUtils.safeFail("BaseLandingActivity", new RuntimeException(),
                    "Call and check result onCreateInternal before call base method ");
        }
        closeButton.setOnClickListener(new DismissClickListener(this));
        // From API 23 the close button's background becomes the theme's
        // selectableItemBackgroundBorderless resource, resolved through the current theme.
        if (Build.VERSION.SDK_INT >= 23) {
            TypedValue value = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
            closeButton.setBackgroundResource(value.resourceId);
        }
    }

    @Override
    public final void onMessageReady(@Nullable NotifyGcmMessage message, @Nullable ContentMarker marker) {
        // In-app messages are identified by getMessageId and every other type by getPushId; that
        // id must equal notificationId from the intent.
        String messageId = (message == null) ? null :
                (message.type == NotifyGcmMessage.MessageType.INAPP) ? message.getMessageId() : message.getPushId();

        // A mismatch or missing argument finishes the screen without posting the render-failed
        // message that the catch block sends.
        if (message == null || marker == null || !TextUtils.equals(messageId, notificationId)) {
            Logger.error(TAG, "Unexpected message id: %s (expected: %s)", messageId, notificationId);
            finish();
            return;
        }

        try {
            // Only NOTIFICATION messages are rendered; other types throw and so end in the catch
            // block.
            if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                throw new IllegalContentException("No notification for type " + message.type);
            }
            final Notification notification = message.notification;
            if (notification == null) {
                Logger.error("NotifyGcmMessage", "Notification must be set");
                throw new IllegalContentException("Alias must be set");
            }
            final String land = this.activityId;
            final Map<String, Notification.Landing> landingMap = notification.landing;
            NotifyGcmMessage.requireNotNull(landingMap, "LandingMap");
            final Landing selectedLanding;
            // activityId names the landing: DISMISS and OPEN_MAIN, matched ignoring case, use the
            // built-in landings from NotifyGcmMessage, and any other value must be a key of
            // notification.landing, matched exactly. For example activityId "open_main" picks the
            // built-in landing even if the map also has an entry under that key.
            if (landingMap == null || TextUtils.isEmpty(land)) {
                Logger.error("ERROR", "%s - %s", land, landingMap);
                throw new IllegalContentException("Landing must be configured");
            } else if (Landing.LandingType.DISMISS.name().equalsIgnoreCase(land)) {
                selectedLanding = NotifyGcmMessage.getDismissLanding();
            } else if (Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(land)) {
                selectedLanding = NotifyGcmMessage.getOpenMainLanding();
            } else {
                selectedLanding = landingMap.get(land);
                if (selectedLanding == null) {
                    throw new IllegalContentException("Landing not found in dictionary");
                }
            }

            if (selectedLanding == null) {
                Logger.error(TAG, "No landing for message: %s", message);
                finish();
                return;
            }

            final Landing.Activity landingActivity = selectedLanding.activity;
            if (selectedLanding.type == Landing.LandingType.ACTIVITY) {
                NotifyGcmMessage.requireNotNull(landingActivity, "Activity");
            }
            final Template template = landingActivity.template;
            NotifyGcmMessage.requireNotNull(template, "Template");

            final Landing.ColorScheme colorScheme = template.colors;
            // Each color is CoreUtils.resolveColor of the parsed scheme value, or of null when the
            // template has no color scheme, with a library color resource passed alongside; a null
            // result leaves that view's layout default in place.
            final Integer accentColor = CoreUtils.resolveColor(this,
                    colorScheme == null ? null : NotifyGcmMessage.parseColor(colorScheme.accent),
                    ColorIds.libnotify_resource_color_id);
            final Integer closeColor = CoreUtils.resolveColor(this,
                    colorScheme == null ? null : NotifyGcmMessage.parseColor(colorScheme.close_btn),
                    ColorIds.libnotify_resource_close_color_id);
            final Integer backgroundColor = CoreUtils.resolveColor(this,
                    colorScheme == null ? null : NotifyGcmMessage.parseColor(colorScheme.bg),
                    ColorIds.libnotify_resource_bg_color_id);
            final Integer textColor = CoreUtils.resolveColor(this,
                    colorScheme == null ? null : NotifyGcmMessage.parseColor(colorScheme.text),
                    ColorIds.libnotify_resource_text_color_id);
            final Integer buttonsTextColor = CoreUtils.resolveColor(this,
                    colorScheme == null ? null : NotifyGcmMessage.parseColor(colorScheme.btn_text),
                    ColorIds.libnotify_resource_button_color_id);

            if (closeColor != null) {
                // The close icon is tinted with SRC_ATOP, which colors only the drawable's
                // non-transparent pixels and keeps its shape.
                Drawable closeDrawable = getResources().getDrawable(DrawableIds.libnotify_close_button);
                closeDrawable.setColorFilter(closeColor, PorterDuff.Mode.SRC_ATOP);
                closeButton.setImageDrawable(closeDrawable);
            }

            if (accentColor != null) {
                titleView.setLinkTextColor(accentColor);
                richTextView.setLinkTextColor(accentColor);
            }

            if (backgroundColor != null) {
                contentFrame.setBackgroundColor(backgroundColor);
            }

            if (textColor != null) {
                titleView.setTextColor(textColor);
                richTextView.setTextColor(textColor);
            }

            if (!TextUtils.isEmpty(template.image_url)) {
                new ImageLoadTask(this, imageView);
            }

            final String title = template.title;
            NotifyGcmMessage.requireNonEmpty(title, "Title");
            if (!TextUtils.isEmpty(title)) {
                setHtmlText(titleView, title);
            }
            final String content = template.content;
            NotifyGcmMessage.requireNonEmpty(content, "Content");
            setHtmlText(richTextView, content);

            // A message without buttons is replaced by NotifyGcmMessage.getEmptyButtons() so the
            // loop below never reads a null array.
            Notification.Button[] msgButtons = landingActivity.buttons;
            if (msgButtons == null) {
                msgButtons = NotifyGcmMessage.getEmptyButtons();
            }

            // Set button states
            int buttonViewsCount = Math.min(buttons.length, msgButtons.length);
            // The count is capped by both arrays: 2 message buttons fill views 0 and 1 and leave
            // view 2 untouched, while 5 message buttons show only the first 3.
            for (int idx = 0; idx < buttonViewsCount; idx++) {
                final Button button = buttons[idx];
                final Notification.Button buttonInfo = msgButtons[idx];
                // Copied into a final local so the click listener captures this button's own index
                // rather than the loop variable.
                final int buttonIndex = idx;

                // The cast assumes the button background is a GradientDrawable; if it is not, the
                // ClassCastException lands in the catch block and the whole landing counts as
                // failed.
                if (accentColor != null) {
                    ((GradientDrawable) button.getBackground()).setColor(accentColor);
                }
                final String buttonText = buttonInfo.text;
                NotifyGcmMessage.requireNonEmpty(buttonText, "Text");
                button.setText(buttonText);

                if (buttonsTextColor != null) {
                    button.setTextColor(buttonsTextColor);
                }
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Marks the screen as dismissed by a button before the action is sent and
                        // finish() is called.
                        dismissed = true;
                        // The action bundle carries both ids from the intent and the clicked
                        // index, so the receiver can tell which button of which landing was
                        // pressed.
                        Bundle msgParams = new Bundle();
                        msgParams.putString("notification_id", notificationId);
                        msgParams.putString("activity_id", activityId);
                        msgParams.putInt("button_index", buttonIndex);

                        NotifyApi.processMessage(ImageAndTextActivity.this,
                                MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION, msgParams)
                        );

                        finish();
                    }
                });
            }
        } catch (Throwable e) {
            // Catching Throwable routes any error during rendering, such as a bad cast, to one
            // exit: finish the screen, then post NOTIFY_MANAGER_LANDING_RENDER_FAILED with
            // notificationId.
            Logger.error(TAG, e, "Filed to process notification message: %s", message);
            finish();
            NotifyApi.processMessage(this,
                    MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED, notificationId)
            );
        }
    }

    static final class ImageLoadTask {

        private ImageLoadTask(@NonNull ImageAndTextActivity parent,
                              @NonNull ImageView imageView) {
            new WeakReference<>(parent);
            new WeakReference<>(imageView);
        }
    }
}
