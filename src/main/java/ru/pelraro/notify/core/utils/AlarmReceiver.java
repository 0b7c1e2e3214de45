/*
 * Schedules alarms through AlarmManager and turns each fired alarm into a bus message.
 * AlarmBuilder puts a message type name and string extras into an explicit intent for this
 * receiver, and schedule() hands that intent to AlarmManager on the elapsed-realtime clock. When
 * the alarm fires, onReceive reads the action back into a BusMessageType and passes it, with the
 * extras, to NotifyApi.processMessage. Alarms are told apart only by their action, since the
 * request code is always 0. Scheduling the same action again replaces the earlier alarm and its
 * extras, and cancel() needs a builder with that same action.
 */
package ru.pelraro.notify.core.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.api.NotifyApi;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Alarms of the library. An alarm's action is the name of a bus message type: when it goes off,
 * that message (with the alarm's extras as a Bundle) is posted on the bus.
 */
public final class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // An intent without an action cannot name a message type, so it is dropped without a log
        // entry.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        final BusMessageType type;
        try {
            // valueOf accepts only the exact name of an enum constant; any other action throws,
            // and the alarm is just logged.
            type = BusMessageType.valueOf(action);
        } catch (IllegalArgumentException e) {
            Logger.warn("AlarmReceiver", "Unknown alarm %s", action);
            return;
        }
        // With no extras an empty Bundle is sent, so message handlers always receive a non-null
        // Bundle.
        final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Logger.debug("AlarmReceiver", "alarm %s", type);
        NotifyApi.processMessage(context, MessageBusUtils.createMessage(type, extras));
    }

    /** A builder of one alarm; with disabled set, nothing is scheduled (background awake mode). */
    @NonNull
    public static AlarmBuilder create(@NonNull Context context, boolean disabled) {
        return new AlarmBuilder(context, disabled);
    }

    public static final class AlarmBuilder {
        private final Context context;
        private final boolean disabled;
        private final Intent intent;
        private boolean repeating;
        private long interval;
        private long delay;

        AlarmBuilder(Context context, boolean disabled) {
            this.context = context;
            this.disabled = disabled;
            this.intent = new Intent(context, AlarmReceiver.class);
        }

        public AlarmBuilder setAction(@NonNull String action) {
            intent.setAction(action);
            return this;
        }

        public AlarmBuilder setRepeating(boolean repeating) {
            this.repeating = repeating;
            return this;
        }

        /** The period of a repeating alarm, in ms. */
        public AlarmBuilder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public AlarmBuilder setTimeout(long timeout) {
            return setInterval(timeout);
        }

        /** The time to the first (or only) alarm, in ms; also the period of a repeating alarm without an interval. */
        public AlarmBuilder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public AlarmBuilder putExtra(@NonNull String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        private PendingIntent pendingIntent(int flags) {
            int immutable = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            return PendingIntent.getBroadcast(context, 0, intent, flags | immutable);
        }

        public void schedule() {
            final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (disabled || manager == null) {
                Logger.debug("AlarmReceiver", "alarm %s not set (disabled)", intent.getAction());
                return;
            }
            // The first alarm fires delay ms from now, or interval ms from now if delay is not
            // positive. For example, delay 0 and interval 60000 give first = now + 60000 and
            // period 60000.
            final long first = SystemClock.elapsedRealtime() + (delay > 0 ? delay : interval);
            // The fallback runs the other way here: with interval 0 and delay 5000, a repeating
            // alarm first fires after 5000 ms and then about every 5000 ms.
            final long period = interval > 0 ? interval : delay;
            final PendingIntent operation = pendingIntent(PendingIntent.FLAG_UPDATE_CURRENT);
            // A repeating alarm with no positive period (both values 0 or less) is set once
            // instead, for right away.
            if (repeating && period > 0) {
                // ELAPSED_REALTIME does not wake the device, so an alarm that falls due during
                // sleep is delivered at the next wake. Inexact repeating lets the system batch
                // this alarm with others.
                manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, first, period, operation);
            } else {
                manager.set(AlarmManager.ELAPSED_REALTIME, first, operation);
            }
            Logger.debug("AlarmReceiver", "alarm %s set (repeating %s, every %d ms)", intent.getAction(), repeating, period);
        }

        public void cancel() {
            final AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_NO_CREATE yields null when no matching pending intent exists, so cancelling an
            // alarm that was never set does nothing. Cancelling the PendingIntent as well means a
            // later lookup finds nothing.
            final PendingIntent operation = pendingIntent(PendingIntent.FLAG_NO_CREATE);
            if (manager != null && operation != null) {
                manager.cancel(operation);
                operation.cancel();
            }
        }
    }
}
