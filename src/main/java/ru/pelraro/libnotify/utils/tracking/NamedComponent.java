package ru.pelraro.libnotify.utils.tracking;

import androidx.annotation.NonNull;

/**
 * Implemented by an activity or fragment to set the name under which {@link ActivityTracker} or {@link FragmentTracker} log it.
 */
public interface NamedComponent {
    /**
     * Returns component name.
     */
    @NonNull
    String getName();
}
