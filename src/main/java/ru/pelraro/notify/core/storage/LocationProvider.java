/*
 * Supplies the last known device location, or null when none is available.
 */
package ru.pelraro.notify.core.storage;

import android.location.Location;

import androidx.annotation.Nullable;

public interface LocationProvider {
    @Nullable
    Location getLastLocation();
}
