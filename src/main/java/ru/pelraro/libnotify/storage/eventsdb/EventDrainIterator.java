/*
 * Iterator that drains a PriorityQueue of events: hasNext reports whether the queue is non-null
 * and non-empty, and each next() removes and returns the head, so iterating empties the queue in
 * its comparator's order.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;

final class EventDrainIterator implements Iterator<Event> {
    final PriorityQueue<Event> queue;

    EventDrainIterator(EventPriorityQueue ePriorityQueue, PriorityQueue<Event> queue) {
        this.queue = queue;
    }

    @Override
    public final boolean hasNext() {
        return queue != null && !queue.isEmpty();
    }

    @Override
    public final Event next() {
        if (queue == null) {
            throw new NoSuchElementException();
        }
        return queue.poll();
    }
}
