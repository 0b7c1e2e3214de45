/*
 * Splits a list of events, taken in input order, into EventGroup batches, capping how many
 * distinct entries are selected and optionally merging equal events inside a group. filterEvents
 * walks the input once and adds each event to either the selected or the rejected output list. It
 * puts each selected event into the current group, closing that group when the time bucket
 * changes, the group is full, or the previous event carried intervalEnd. With merging on, a
 * group's eventIndex maps an event to the first equal one stored, which then absorbs counts,
 * timestamps and aggregates.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.pelraro.notify.core.utils.Logger;

public final class EventFilter {
    private static final String TAG = "EventFilter";
    private static final long DEFAULT_GROUPING_TIME = 86400000;

    /**
     * Filter and group events.
     * Events beyond {@code eventsLimit} are rejected. All events of an output group lie in the same
     * {@code groupingTime} interval, a group holds at most {@link EventGroup#MAX_GROUP_SIZE} events.
     * <p/>
     * Duplicate handling:
     *   1) If {@code combineSimilar} is false:
     *      result will contain all selected events;
     *   2) If {@code combineSimilar} is true:
     *      recurrent occurrences of an event in a group are merged into its first occurrence;
     */
    @NonNull
    public static List<EventGroup> filterEvents(@NonNull List<Event> events,
                                                @NonNull List<Event> selectedEvents,
                                                @NonNull List<Event> rejectedEvents,
                                                @Nullable Long groupingTime,
                                                int eventsLimit,
                                                boolean combineSimilar) {
        // An empty input returns here before the two output lists are cleared, so they keep
        // whatever the caller put in them.
        if (events.isEmpty()) {
            return Collections.emptyList();
        }
        selectedEvents.clear();
        rejectedEvents.clear();

        Logger.debug(TAG, "Filter input events count: %d", events.size());

        List<EventGroup> result = new LinkedList<>();
        // startTime is seeded from the first input event, so the first selected event falls in the
        // same bucket and takes the append branch below instead of closing an empty group.
        EventGroup curGroup = new EventGroup();
        curGroup.startTime = events.get(0).timestamp;
        // Null or zero falls back to DEFAULT_GROUPING_TIME; zero would otherwise divide by zero in
        // the bucket test.
        if (groupingTime == null || groupingTime == 0) {
            groupingTime = DEFAULT_GROUPING_TIME;
        }

        Event lastEvent = null;
        // selectedCount counts group entries, not selectedEvents: a merged duplicate is added to
        // selectedEvents but does not raise the count, so with eventsLimit 2 and merged input A,
        // A, B, C, selectedEvents is A, A, B and C is rejected.
        int selectedCount = 0;
        for (Event event : events) {
            // event limit reached
            if (selectedCount >= eventsLimit) {
                rejectedEvents.add(event);
                continue;
            }

            selectedEvents.add(event);

            // When the previous event had intervalEnd TRUE, the next event always opens a new
            // group, so intervalEnd marks the last event of a group.
            boolean markedToDisplay = lastEvent != null && Boolean.TRUE.equals(lastEvent.intervalEnd);

            // event is in another time interval, group size reached or previous event is marked:
            // close cur group, start new group
            if ((event.timestamp / groupingTime != curGroup.startTime / groupingTime) ||
                    (curGroup.events.size() >= EventGroup.MAX_GROUP_SIZE) ||
                    markedToDisplay) {
                // Buckets are aligned to multiples of groupingTime, not to the group's first
                // event: with groupingTime 1000, timestamps 1500 and 1999 share bucket 1 while
                // 2000 starts a new group; a group holding nothing is not added.
                if (!curGroup.events.isEmpty()) {
                    curGroup.endTime = curGroup.events.getLast().timestamp;
                    result.add(curGroup);
                }
                curGroup = new EventGroup();
                curGroup.startTime = event.timestamp;

                curGroup.events.add(event);
                selectedCount++;
                if (combineSimilar) {
                    curGroup.eventIndex.put(event, event);
                }
            } else {
                if (combineSimilar) {
                    Event similar = curGroup.eventIndex.get(event);
                    if (similar == null) {
                        curGroup.events.add(event);
                        selectedCount++;
                        curGroup.eventIndex.put(event, event);
                    } else {
                        if (!similar.equals(event)) {
                            throw new IllegalArgumentException("Event filter key must be equal before joining");
                        }
                        similar.count += event.count;
                        // flag 2 set: the newer event's data replaces the older one
                        if ((similar.flags & 2) == 2) {
                            // Only a newer or equally recent duplicate overwrites; an older one
                            // still adds its count but leaves the stored data.
                            if (similar.timestamp <= event.timestamp) {
                                similar.timestamp = event.timestamp;
                                similar.value = event.value;
                                similar.valueMap = event.valueMap;
                                similar.idPrefix = event.idPrefix;
                                similar.idSuffix = event.idSuffix;
                            }
                        } else {
                            // Without flag 2 the stored entry keeps its value but takes the later
                            // timestamp and idPrefix, and when it carries a sum, sum, max and min
                            // are combined, e.g. sums 3 and 4 give 7.
                            if (similar.timestamp <= event.timestamp) {
                                similar.timestamp = event.timestamp;
                                similar.idPrefix = event.idPrefix;
                            }
                            if (similar.sum != null) {
                                similar.sum = similar.sum + event.sum;
                                similar.max = Math.max(similar.max, event.max);
                                similar.min = Math.min(similar.min, event.min);
                            }
                        }
                        // Temp ids are appended only when the stored entry already has a list of
                        // its own.
                        if (similar.tempIds != null
                                && event.tempIds != null && !event.tempIds.isEmpty()) {
                            similar.tempIds.addAll(event.tempIds);
                        }
                    }
                } else {
                    curGroup.events.add(event);
                    selectedCount++;
                }
            }
            // Records each selected event's idPrefix, merged duplicates included, so sourceNames
            // acts as the set of distinct prefixes in the group.
            curGroup.sourceNames.put(event.idPrefix, event.idPrefix);

            lastEvent = event;
        }

        if (!curGroup.events.isEmpty()) {
            curGroup.endTime = curGroup.events.getLast().timestamp;
            result.add(curGroup);
        }

        Logger.debug(TAG, "Process completed(selected: %d, rejected: %d)", selectedEvents.size(), rejectedEvents.size());
        Logger.debug(TAG, "Filter output event groups count: %d", result.size());

        for (EventGroup group : result) {
            Logger.debug(TAG, "Filter output event group size: %d", group.events.size());
        }
        return result;
    }

    public static final class EventGroup {
        /**
         * Counted on entries after merging, so a full group can stand for more raw events than
         * this.
         */
        private static final int MAX_GROUP_SIZE = 1000;

        public long startTime;
        public long endTime;
        public final Map<String, String> sourceNames = new HashMap<>();
        public final LinkedList<Event> events = new LinkedList<>();
        final Map<Event, Event> eventIndex = new HashMap<>();
    }
}
