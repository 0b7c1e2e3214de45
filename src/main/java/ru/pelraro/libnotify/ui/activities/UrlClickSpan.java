/*
 * Clickable span that takes the place of an HTML link in landing text. A tap marks the activity
 * dismissed, sends NOTIFY_MANAGER_URL_CLICK_ACTION with the id bundle and the link's URL, and
 * finishes the activity. The span does not open the URL itself.
 */
package ru.pelraro.libnotify.ui.activities;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

final class UrlClickSpan extends ClickableSpan {
    private final BaseLandingActivity activity;
    /**
     * The replaced link span, kept only so its URL can be read when the link is tapped.
     */
    private final URLSpan span;

    UrlClickSpan(@NonNull final BaseLandingActivity activity,
                 @NonNull final URLSpan span) {
        super();

        this.activity = activity;
        this.span = span;
    }

    @Override
    public final void onClick(@NonNull final View v) {
        // Set before finish so that onDestroy does not also report LANDING_CLOSED.
        activity.dismissed = true;
        final Bundle bundle = new Bundle();
        bundle.putString("notification_id", activity.notificationId);
        bundle.putString("activity_id", activity.activityId);
        NotifyApi.processMessage(activity, MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_URL_CLICK_ACTION,
                new Object[]{bundle, span.getURL()}));
        activity.finish();
    }
}
