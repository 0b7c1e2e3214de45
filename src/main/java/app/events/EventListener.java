/*
 * Receives a named event that carries an optional text value and an optional number.
 */
package app.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface EventListener {
    void onEvent(@NonNull String name, @Nullable String value, @Nullable Long number);
}
