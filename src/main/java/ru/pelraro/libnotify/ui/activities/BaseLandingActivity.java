/*
 * Base for landing screens opened from a notification; it reports their life cycle to the notify
 * manager through NotifyApi.processMessage. Each report carries notificationId and activityId in a
 * bundle, so subclasses must set both before onStart runs, or the reports carry nulls. The
 * dismissed flag is shared with the click handlers in this package, so that onDestroy reports
 * NOTIFY_MANAGER_LANDING_CLOSED only when no back press, close button, action button or link tap
 * has already ended the screen. setHtmlText renders HTML text and routes its link taps through
 * UrlClickSpan.
 */
package ru.pelraro.libnotify.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.notify.lib.ui.callbacks.MessageCallbackProxy;
import ru.pelraro.libnotify.storage.GcmMessageCallback;
import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

public abstract class BaseLandingActivity extends AppCompatActivity implements GcmMessageCallback {
    String notificationId;
    String activityId;

    /**
     * Set to true by onBackPressed, DismissClickListener, UrlClickSpan and the subclass button
     * handlers; while it is true, onDestroy sends no closed report.
     */
    boolean dismissed = false;

    /**
     * Subclasses pass this in the NOTIFY_MANAGER_REQUEST_DATA message as the callback for the
     * requested data.
     */
    final GcmMessageCallback messageBus = new MessageCallbackProxy(this);

    protected final void setHtmlText(@NonNull final TextView textView,
                                     @NonNull final String text) {
        final Spanned spanned;
        // From Android N the compact mode with CSS colors is used; older versions only have the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_OPTION_USE_CSS_COLORS);
        } else {
            spanned = Html.fromHtml(text);
        }

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // Collects every link span in the whole rendered text.
        final URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);

        // Replace plain links with spans that report the click before leaving the landing
        for (final URLSpan urlSpan : urlSpans) {
            // Start, end and flags are read before removeSpan, because a span that has been
            // removed reports -1. Reusing them gives the new span the same extent as the link.
            final int start = spannableStringBuilder.getSpanStart(urlSpan);
            final int end = spannableStringBuilder.getSpanEnd(urlSpan);
            final int flags = spannableStringBuilder.getSpanFlags(urlSpan);

            spannableStringBuilder.setSpan(new UrlClickSpan(this, urlSpan), start, end, flags);
            spannableStringBuilder.removeSpan(urlSpan);
        }
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod, taps never reach the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed only starts finishing, and onDestroy runs later, so the flag is
        // still in place when it is checked.
        dismissed = true;
        final Bundle bundle = new Bundle();
        bundle.putString("notification_id", notificationId);
        bundle.putString("activity_id", activityId);
        NotifyApi.processMessage(this, MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION, bundle));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a close that no dismiss, button or link action has already reported, such as
        // finish() on an error path, sends LANDING_CLOSED.
        if (!dismissed) {
            final Bundle bundle = new Bundle();
            bundle.putString("notification_id", notificationId);
            bundle.putString("activity_id", activityId);
            NotifyApi.processMessage(this, MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_LANDING_CLOSED, bundle));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Bundle bundle = new Bundle();
        bundle.putString("notification_id", notificationId);
        bundle.putString("activity_id", activityId);
        // onStart runs again each time the screen returns to the foreground, so OPEN_ACTION can be
        // sent more than once for one landing.
        NotifyApi.processMessage(this, MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_OPEN_ACTION, bundle));
    }
}
