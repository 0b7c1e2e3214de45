/*
 * Declares the basic logging calls: name-only events, events with a Bundle of parameters
 * (deprecated), and user properties.
 */
package app.events;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface EventLogger {

    void logEvent(@NonNull String name);

    @Deprecated
    void logEventWithParams(@NonNull String name, @NonNull Bundle params);

    void setUserProperty(@NonNull String name, @NonNull Object value);

}
