/*
 * Close-button handler for a landing: it marks the activity dismissed, reports
 * NOTIFY_MANAGER_DISMISS_ACTION with the notification and activity ids, then finishes the
 * activity.
 */
package ru.pelraro.libnotify.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

final class DismissClickListener implements View.OnClickListener {
    private final BaseLandingActivity activity;

    DismissClickListener(@NonNull final BaseLandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Set before finish so that onDestroy does not also report LANDING_CLOSED.
        activity.dismissed = true;
        final Bundle bundle = new Bundle();
        bundle.putString("notification_id", activity.notificationId);
        bundle.putString("activity_id", activity.activityId);
        NotifyApi.processMessage(activity, MessageBusUtils.createMessage(BusMessageType.NOTIFY_MANAGER_DISMISS_ACTION, bundle));
        activity.finish();
    }
}
