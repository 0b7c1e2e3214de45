package ru.pelraro.libnotify.storage.eventsdb;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The answer of an event-store query: a count and the events, or the error.
 */
public interface EventQueryCallback {
    void onResult(long count, @NonNull List<Event> events);

    void onError(Exception e);
}
