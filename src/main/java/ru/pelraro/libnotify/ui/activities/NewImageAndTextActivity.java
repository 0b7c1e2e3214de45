/*
 * Landing screen with an optional image, an HTML title and content, and up to three action
 * buttons. onCreate reads notification_id and activity_id from the intent and finishes if either
 * is missing. Otherwise it asks the notify manager for the message and binds the views.
 * onMessageReady checks that the message id matches, picks the landing for activityId, applies the
 * template colors, starts the image load and fills the texts and buttons. An error while rendering
 * finishes the screen and reports NOTIFY_MANAGER_LANDING_RENDER_FAILED, while a button tap reports
 * NOTIFY_MANAGER_BUTTON_ACTION with its index and finishes.
 */
package ru.pelraro.libnotify.ui.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import app.notify.lib.ColorIds;
import app.drawable.DrawableIds;
import app.notify.lib.LayoutIds;
import app.drawable.ResourceIds;
import app.events.NotificationFactory;
import app.notify.lib.ui.callbacks.ImageCallbackWrapper;
import app.notification.content.ContentMarker;

import java.util.Map;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.storage.image.ImageLoader;
import ru.pelraro.libnotify.ui.views.ImageLoadCallback;
import ru.pelraro.libnotify.ui.views.NotifyImageView;
import ru.pelraro.libnotify.ui.views.ProgressBarWithDelay;
import ru.pelraro.libnotify.ui.views.VisibilityRunnable;
import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.CoreUtils;
import ru.pelraro.notify.core.utils.ErrorLogger;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public class NewImageAndTextActivity extends BaseLandingActivity {

    private AppCompatImageButton closeButton;
    private NotifyImageView imageView;
    private FrameLayout contentFrameLayout;
    private TextView richTextView;
    /**
     * There are three fixed slots from the layout, and only the first min(3, number of buttons in
     * the data) are filled and made visible.
     */
    private Button[] buttons;
    private TextView titleTextView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.new_activity_image_and_text);

        final Intent intent = getIntent();
        final boolean created;
        // finish() only schedules teardown and onCreate keeps running, so the created flag is what
        // stops view binding on each failure path.
        if (intent == null) {
            Logger.e("BaseLandingActivity", new RuntimeException(), "Null intent is not allowed");
            finish();
            created = false;
        } else {
            Logger.d("BaseLandingActivity", "create with %s", CoreUtils.bundleToString(intent.getExtras()));
            notificationId = intent.getStringExtra("notification_id");
            activityId = intent.getStringExtra("activity_id");
            // TextUtils.isEmpty treats both null and "" as empty, so either kind of missing id
            // ends the screen.
            if (!TextUtils.isEmpty(notificationId) && !TextUtils.isEmpty(activityId)) {
                // The message itself is delivered later through onMessageReady
                NotifyApi.processMessage(this, MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_REQUEST_DATA,
                        new Object[]{notificationId, messageBus}));
                created = true;
            } else {
                Logger.e("BaseLandingActivity", new RuntimeException(),
                        "Empty notificationId or activityId are not allowed");
                finish();
                created = false;
            }
        }

        if (!created) {
            return;
        }

        closeButton = findViewById(ResourceIds.closeButton);
        imageView = findViewById(ResourceIds.imageView);
        contentFrameLayout = findViewById(ResourceIds.content_frame_layout);
        richTextView = findViewById(ResourceIds.richTextView);

        buttons = new Button[3];
        buttons[0] = findViewById(ResourceIds.button0);
        buttons[1] = findViewById(ResourceIds.button1);
        buttons[2] = findViewById(ResourceIds.button2);

        titleTextView = findViewById(ResourceIds.titleTextView);
        richTextView = findViewById(ResourceIds.richTextView);

        final ImageButton closeButton = this.closeButton;
        if (TextUtils.isEmpty(notificationId) || TextUtils.isEmpty(activityId)) {
            ErrorLogger.report("BaseLandingActivity", new RuntimeException(),
                    "Call and check result onCreateInternal before call base method ");
        }
        // The close button reports a dismiss and finishes, through DismissClickListener.
        closeButton.setOnClickListener(new DismissClickListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final TypedValue typedValue = new TypedValue();
            // With resolveRefs set to true, typedValue.resourceId holds the theme's borderless
            // ripple drawable, which becomes the close button background on Android M and later.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
            closeButton.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Called with the data requested in onCreate. Every exception from parsing or view setup ends
     * in the catch block below.
     */
    @Override
    public final void onMessageReady(@Nullable final NotifyGcmMessage message,
                                     @Nullable final ContentMarker marker) {
        // An INAPP message is identified by its message id and any other type by its push id, and
        // the id must equal notificationId. For example, a push whose push id differs from
        // notificationId is logged and the screen finishes without a failure report.
        final String messageId = message == null ? null
                : message.type == NotifyGcmMessage.MessageType.INAPP ? message.getMessageId() : message.getPushId();
        if (message == null || !TextUtils.equals(messageId, notificationId)) {
            Logger.e("NewImageAndTextActivity", "Unexpected message id: %s (expected: %s)", messageId, notificationId);
            finish();
            return;
        }

        try {
            // Checked before the switch, because switching on a null enum throws a
            // NullPointerException.
            if (message.type == null) {
                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
            }
            NotifyGcmMessage.Notification.Landing landing;
            switch (message.type) {
                case NOTIFICATION: {
                    if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
                        throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
                    }
                    final NotifyGcmMessage.Notification notification = message.notification;
                    if (notification == null) {
                        Logger.e("NotifyGcmMessage", "Notification must be set");
                        throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
                    }
                    NotifyGcmMessage.requireNotNull(notification.landing, "LandingMap");
                    final Map<String, NotifyGcmMessage.Notification.Landing> landings = notification.landing;
                    if (landings == null || TextUtils.isEmpty(activityId)) {
                        Logger.e("ERROR", "%s - %s", activityId, landings);
                        throw new NotifyGcmMessage.IllegalContentException("Landing must be configured");
                    }
                    // activityId is compared with the DISMISS and OPEN_MAIN names ignoring case,
                    // so "dismiss" yields the built-in dismiss landing even if the dictionary has
                    // that key. Any other id must be an exact key, and a missing key throws, which
                    // leads to a render-failed report.
                    if (NotifyGcmMessage.Notification.Landing.LandingType.DISMISS.name().equalsIgnoreCase(activityId)) {
                        landing = NotifyGcmMessage.getDismissLanding();
                    } else if (NotifyGcmMessage.Notification.Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(activityId)) {
                        landing = NotifyGcmMessage.getOpenMainLanding();
                    } else {
                        landing = landings.get(activityId);
                        if (landing == null) {
                            throw new NotifyGcmMessage.IllegalContentException("Landing not found in dictionary");
                        }
                    }
                    break;
                }
                case INAPP: {
                    // In-app landings are looked up by key with no special names, and a missing
                    // key leaves landing null.
                    final Map<String, NotifyGcmMessage.Notification.Landing> landings = message.inapp.landing;
                    NotifyGcmMessage.requireNotNull(landings, "InAppLandingMap");
                    landing = landings.get(activityId);
                    break;
                }
                // Types other than NOTIFICATION and INAPP throw, and the catch below reports the
                // render failure.
                default: {
                    if (message.type == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    throw new IllegalArgumentException("Not support type " + message.type);
                }
            }

            // A null landing, possible only on the INAPP path, finishes the screen without a
            // render-failed report. onDestroy then sends LANDING_CLOSED because dismissed is still
            // false.
            if (landing == null) {
                Logger.e("NewImageAndTextActivity", "No landing for message: %s", message);
                finish();
                return;
            }

            if (landing.type == NotifyGcmMessage.Notification.Landing.LandingType.ACTIVITY) {
                NotifyGcmMessage.requireNotNull(landing.activity, "Activity");
            }
            // For a landing type other than ACTIVITY the activity is not checked, and if it is
            // null, reading its template throws into the catch block.
            final NotifyGcmMessage.Notification.Landing.Activity activity = landing.activity;
            NotifyGcmMessage.requireNotNull(activity.template, "Template");
            final NotifyGcmMessage.Notification.Landing.Template template = activity.template;
            NotifyGcmMessage.requireNotNull(activity.template, "Template");
            final NotifyGcmMessage.Notification.Landing.ColorScheme colors = activity.template.colors;

            // Each color is parsed only when a color scheme exists and is then passed to
            // CoreUtils.resolveColor with a library color resource. A widget is restyled only when
            // the result is non-null.
            final Integer accentColor = colors == null ? null : NotifyGcmMessage.parseColor(colors.accent);
            final Integer accentColorResource = CoreUtils.resolveColor(this, accentColor, ColorIds.libnotify_resource_color_id);

            final Integer closeColor = colors == null ? null : NotifyGcmMessage.parseColor(colors.close_btn);
            final Integer closeColorResource = CoreUtils.resolveColor(this, closeColor, ColorIds.libnotify_resource_close_color_id);

            final Integer bgColor = colors == null ? null : NotifyGcmMessage.parseColor(colors.bg);
            final Integer bgColorResource = CoreUtils.resolveColor(this, bgColor, ColorIds.libnotify_resource_bg_color_id);

            final Integer textColor = colors == null ? null : NotifyGcmMessage.parseColor(colors.text);
            final Integer textColorResource = CoreUtils.resolveColor(this, textColor, ColorIds.libnotify_resource_text_color_id);

            final Integer buttonTextColor = colors == null ? null : NotifyGcmMessage.parseColor(colors.btn_text);
            final Integer buttonTextColorResource = CoreUtils.resolveColor(this, buttonTextColor, ColorIds.libnotify_resource_button_color_id);

            if (closeColorResource != null) {
                final Drawable drawable = getResources().getDrawable(DrawableIds.libnotify_close_button);
                // SRC_ATOP paints the color over the opaque pixels only, so the icon keeps its
                // shape and takes the new color.
                drawable.setColorFilter(closeColorResource, PorterDuff.Mode.SRC_ATOP);
                closeButton.setImageDrawable(drawable);
            }

            if (accentColorResource != null) {
                titleTextView.setLinkTextColor(accentColorResource);
                richTextView.setLinkTextColor(accentColorResource);
            }
            if (bgColorResource != null) {
                contentFrameLayout.setBackgroundColor(bgColorResource);
            }
            if (textColorResource != null) {
                titleTextView.setTextColor(textColorResource);
                richTextView.setTextColor(textColorResource);
            }

            // With no image URL, the image view is left as the layout defines it.
            if (!TextUtils.isEmpty(template.image_url)) {
                final NotifyImageView imageView = this.imageView;
                final String imageUrl = template.image_url;
                // The owner id follows the same rule as the message id check above: the message id
                // for INAPP, the push id otherwise.
                final String imageOwnerId = message.type == NotifyGcmMessage.MessageType.INAPP
                        ? message.getMessageId() : message.getPushId();
                Logger.d("NotifyImageView", "Request %s for %s", imageUrl, imageOwnerId);
                imageView.imageUrl = imageUrl;
                imageView.imageView.setVisibility(View.GONE);
                // Show the progress bar only if loading takes longer than its delay
                final ProgressBarWithDelay progressBar = imageView.progressBar;
                progressBar.visibilityPending = true;
                progressBar.postDelayed(new VisibilityRunnable(progressBar), progressBar.showDelayMillis);
                final ImageLoader imageLoader = NotificationFactory.getAnalytics(imageView.getContext()).getStorage();
                // The callback is given the URL it was requested for, together with the view it
                // fills.
                final ImageLoadCallback callback = new ImageLoadCallback(imageView, imageUrl);
                imageLoader.loadBitmapAsync(imageUrl, new ImageCallbackWrapper(callback), imageOwnerId);
            }

            final String title = template.title;
            NotifyGcmMessage.requireNonEmpty(title, "Title");
            if (!TextUtils.isEmpty(title)) {
                NotifyGcmMessage.requireNonEmpty(template.title, "Title");
                setHtmlText(titleTextView, template.title);
            }

            NotifyGcmMessage.requireNonEmpty(template.content, "Content");
            // Both texts go through setHtmlText, so a tapped link is reported through UrlClickSpan
            // rather than opened directly.
            setHtmlText(richTextView, template.content);

            // A missing buttons array is replaced by getEmptyButtons, so the loop below can read
            // its length without a null check.
            final NotifyGcmMessage.Notification.Button[] buttons = activity.buttons == null
                    ? NotifyGcmMessage.getEmptyButtons() : activity.buttons;

            // For example, data with five buttons fills all three slots and drops the other two,
            // while data with one button fills only button0.
            final int buttonsToSet = Math.min(this.buttons.length, buttons.length);

            for (int i = 0; i < buttonsToSet; i++) {
                final Button button = this.buttons[i];
                final NotifyGcmMessage.Notification.Button buttonData = buttons[i];
                // A per-iteration final copy of i, captured by the click listener below.
                final int buttonIndex = i;

                if (accentColorResource != null) {
                    // This cast requires the layout to give every button a GradientDrawable
                    // background. Any other background throws ClassCastException into the catch
                    // block.
                    final GradientDrawable bgShape = (GradientDrawable) button.getBackground();

                    bgShape.setColor(accentColorResource);
                }
                NotifyGcmMessage.requireNonEmpty(buttonData.text, "Text");
                button.setText(buttonData.text);
                if (buttonTextColorResource != null) {
                    button.setTextColor(buttonTextColorResource);
                }
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        // Set before finish so that onDestroy does not also report LANDING_CLOSED.
                        dismissed = true;

                        final Bundle bundle = new Bundle();
                        bundle.putString("notification_id", notificationId);
                        bundle.putString("activity_id", activityId);
                        bundle.putInt("button_index", buttonIndex);

                        NotifyApi.processMessage(NewImageAndTextActivity.this,
                                MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_BUTTON_ACTION, bundle));
                        finish();
                    }

                });
            }
        } catch (Throwable th) {
            // The screen is finished first, and the failure report carries notificationId itself
            // as its payload instead of an id bundle.
            Logger.e("NewImageAndTextActivity", th, "Filed to process notification message: %s", message);
            finish();
            NotifyApi.processMessage(this,
                    MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_LANDING_RENDER_FAILED, notificationId));
        }
    }
}
