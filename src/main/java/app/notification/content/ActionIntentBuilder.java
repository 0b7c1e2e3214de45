package app.notification.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.AlarmReceiver;

/**
 * A PendingIntent for an action on a notification: when the user takes it, the bus message named
 * by the action is posted with the extras (see AlarmReceiver).
 */
final class ActionIntentBuilder {
    private final Context context;
    private final Intent intent;

    ActionIntentBuilder(@NonNull Context context, @NonNull String action) {
        this.context = context;
        this.intent = new Intent(context, AlarmReceiver.class).setAction(action);
    }

    ActionIntentBuilder putExtra(@NonNull String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    ActionIntentBuilder putExtra(@NonNull String key, Integer value) {
        intent.putExtra(key, value);
        return this;
    }

    @NonNull
    PendingIntent build() {
        // Each action and notification gets its own request code, so their extras stay apart.
        final int requestCode = (intent.getAction() + intent.getExtras()).hashCode();
        final int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
