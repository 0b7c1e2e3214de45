/*
 * Switches a manifest-declared connectivity receiver on and off through PackageManager. When a
 * broadcast arrives, it only logs the action.
 */
package ru.pelraro.notify.core.utils.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import ru.pelraro.notify.core.utils.Logger;

/**
 * The manifest receiver of connectivity changes; it is turned on only while some part of the
 * library waits for the network (see ReceiverRegistry).
 */
public final class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NetworkStateReceiver", "network changed: %s", intent.getAction());
    }

    private static void setEnabled(@NonNull Context context, boolean enabled) {
        // The component state set here persists across process restarts. DONT_KILL_APP keeps the
        // app's process alive when the state changes.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, NetworkStateReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void enable(@NonNull Context context) {
        setEnabled(context, true);
    }

    public static void disable(@NonNull Context context) {
        setEnabled(context, false);
    }
}
