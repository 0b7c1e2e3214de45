/*
 * Contract for an event store: clearEvents and the add methods write events, either as ready Event
 * objects, built from a type with params, or from a raw map, each with source, uid, campaign id
 * and timestamp. The load and notify methods return nothing and report to the EventQueryCallback
 * they are given.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import ru.pelraro.notify.core.api.Refreshable;

public interface EventsDao extends Refreshable {
    void clearEvents();

    void addEvents(@NonNull List<Event> events);

    void addEventWithParams(@NonNull String eventType, @Nullable Object eventPriority,
                            @Nullable Map<String, String> eventParams, @NonNull String source,
                            @Nullable String uid, int campaignId, long ts);

    void addEventFromMap(@NonNull Map<String, Object> params, @NonNull String source,
                         @Nullable String uid, int campaignId, long ts);

    void loadEventsByKey(@Nullable String key, @Nullable String keyType,
                         @NonNull EventQueryCallback callback);

    void loadEvents(int limit, @Nullable List<Event> events,
                    @NonNull EventQueryCallback callback);

    void notifyEventsChanged(@NonNull EventQueryCallback callback);
}
