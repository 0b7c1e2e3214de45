/*
 * Declares the event store that the session tracker writes AppOpen events into. Events are
 * recorded with a key, an optional value, custom properties, a screen and a send priority, and
 * properties can be saved in bulk. Events are loaded by minimum send priority and an exclusion
 * list, or queried by name and parameters. Listeners can be registered or removed for lists of
 * trigger events.
 */
package app.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ru.pelraro.libnotify.storage.eventsdb.Event;

public interface EventStorage extends ru.pelraro.notify.core.api.Refreshable {

    @NonNull
    List<Event> loadEvents(int minSendPriority, @Nullable List<Event> excludeList);

    void registerListener(@NonNull List<String> triggerEvents, @NonNull EventListener listener);

    void queryEvents(@Nullable String eventName, @Nullable String eventParams, @NonNull ru.pelraro.libnotify.storage.eventsdb.EventQueryCallback callback);

    void sendEvent(
            @NonNull String key,
            @Nullable Object value,
            @Nullable Map<String, String> customProperties,
            @Nullable String screen,
            int sendPriority
    );

    void saveProperties(@NonNull Map<String, Object> properties, @Nullable String screen, int sendPriority);

    void unregisterListener(@NonNull List<String> triggerEvents, @NonNull EventListener listener);

}
