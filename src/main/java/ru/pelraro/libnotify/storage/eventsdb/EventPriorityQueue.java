/*
 * Holds events in a map keyed by themselves, so equal events are kept once, and hands out the
 * oldest ones by timestamp.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import ru.pelraro.notify.core.utils.CoreUtils;

final class EventPriorityQueue {
    static final Comparator<Event> TIME_ORDER = new Comparator<Event>() {
        @Override
        public final int compare(Event o1, Event o2) {
            return CoreUtils.compare(o1.timestamp, o2.timestamp);
        }
    };

    final HashMap<Event, Event> events = new HashMap<>();

    /**
     * Copies the values into a heap ordered by TIME_ORDER and polls up to limit events: 5 events
     * with limit 3 give the three smallest timestamps, ascending, and a limit of zero or less
     * gives an empty list. The early return for an empty map keeps the heap's initial capacity at
     * least 1, which PriorityQueue requires.
     */
    public final List<Event> getOldestEvents(int limit) {
        if (events.isEmpty()) {
            return Collections.emptyList();
        }
        final int eventsLimit = Math.min(limit, events.size());

        final PriorityQueue<Event> queue =
                new PriorityQueue<>(events.size(), TIME_ORDER);
        queue.addAll(events.values());

        final ArrayList<Event> result = new ArrayList<>(eventsLimit);
        while (!queue.isEmpty() && result.size() < limit) {
            result.add(queue.poll());
        }
        return result;
    }
}
