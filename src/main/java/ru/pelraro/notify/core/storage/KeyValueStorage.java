/*
 * Implements LocationProvider by asking the system LocationManager for the newest last-known fix
 * across the enabled providers, without requesting fresh updates.
 */
package ru.pelraro.notify.core.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.notify.core.utils.CoreUtils;

/**
 * The device's last known location, when the app holds a location permission.
 */
public final class KeyValueStorage implements LocationProvider {

    private final Context context;

    KeyValueStorage(@NonNull Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public Location getLastLocation() {
        // Either the fine or the coarse permission is enough; with neither, null is returned
        // without touching LocationManager.
        if (!CoreUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !CoreUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            return null;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // getProviders(true) lists only enabled providers. The fix with the latest getTime() wins,
        // so a fix at time 5000 beats one at 4000.
        for (String provider : manager.getProviders(true)) {
            try {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // this provider is not readable
            }
        }
        return best;
    }
}
