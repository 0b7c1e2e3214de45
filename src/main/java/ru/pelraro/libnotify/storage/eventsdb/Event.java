package ru.pelraro.libnotify.storage.eventsdb;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import ru.pelraro.notify.core.utils.Gsonable;
import ru.pelraro.notify.core.utils.json.JsonParseException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * One collected event (or property). Flag bits: 1 the library's own (internal) event, 2 a
 * property, 4 kept in the permanent table too, 8 (storage only) the value column holds the JSON
 * of value and map. Events that agree in category, value, map, group key (idSuffix) and flags are
 * the same event, and are merged by adding up count, sum, max and min.
 */
public final class Event {

    /** A value with its parameters, as stored when the event has parameters. */
    public static final class StorageValue implements Gsonable {
        final String value;
        final Map<String, String> map;

        public StorageValue(String value, Map<String, String> map) {
            this.value = value;
            this.map = map;
        }
    }

    /** One parameter of an event, as uploaded. */
    public static final class Property {
        public final String name;
        public final Object value;

        Property(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private static final int POOL_SIZE = 64;
    private static final ArrayDeque<Event> pool = new ArrayDeque<>();

    /** The event's key. */
    public String category;
    public String value;
    @Nullable
    public Map<String, String> valueMap;
    /** The session the event was collected in. */
    public String idPrefix;
    /** The group key (metadata) of the event. */
    @Nullable
    public String idSuffix;
    public Long sum;
    public Long max;
    public Long min;
    public long timestamp;
    public int count;
    public int flags;
    /** The temp-table rows this event was read from (several after merging). */
    public LinkedList<Long> tempIds;
    public boolean intervalEnd;
    /** A grouping key used while tracing. */
    public String index;
    private boolean released;

    private Event() {
    }

    private static Event obtain() {
        synchronized (pool) {
            final Event event = pool.poll();
            if (event != null) {
                event.released = false;
                return event;
            }
        }
        return new Event();
    }

    @NonNull
    public static Event create(@NonNull String category, @Nullable Object value, @Nullable Map<String, String> valueMap,
                               @Nullable String idPrefix, @Nullable String idSuffix, int flags, long timestamp) {
        final Event event = obtain();
        event.category = category;
        event.value = value == null ? null : value.toString();
        event.valueMap = valueMap;
        event.idPrefix = idPrefix;
        event.idSuffix = idSuffix;
        event.flags = flags;
        event.timestamp = timestamp;
        event.count = 1;
        return event;
    }

    /** A numeric event: its value goes into sum, max and min, so that equal events add up. */
    @NonNull
    public static Event createNumeric(@NonNull String category, long value, @Nullable Map<String, String> valueMap,
                                      @Nullable String idPrefix, @Nullable String idSuffix, int flags, long timestamp) {
        final Event event = create(category, null, valueMap, idPrefix, idSuffix, flags, timestamp);
        event.sum = value;
        event.max = value;
        event.min = value;
        return event;
    }

    private static Long getNullableLong(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getLong(column);
    }

    /** Reads a row of EventsSchema.selectTempEventsQuery. */
    @NonNull
    public static Event fromTempCursor(@NonNull Cursor cursor) {
        final int flags = cursor.getInt(9);
        final Event event = create(cursor.getString(2), null, null, cursor.getString(1),
                cursor.isNull(10) ? null : cursor.getString(10), flags & ~8, cursor.getLong(7));
        readValue(event, cursor.isNull(3) ? null : cursor.getString(3), (flags & 8) == 8);
        event.sum = getNullableLong(cursor, 4);
        event.max = getNullableLong(cursor, 5);
        event.min = getNullableLong(cursor, 6);
        event.count = cursor.getInt(8);
        event.tempIds = new LinkedList<>();
        event.tempIds.add(cursor.getLong(0));
        event.intervalEnd = cursor.getInt(11) == 1;
        return event;
    }

    /** Reads a row of EventsSchema.selectAllPermEventsQuery or selectPermEventsQuery. */
    @NonNull
    public static Event fromPermCursor(@NonNull Cursor cursor) {
        final int flags = cursor.getInt(4);
        final Event event = create(cursor.getString(1), null, null, cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getString(6), flags & ~8, cursor.getLong(3));
        readValue(event, cursor.isNull(2) ? null : cursor.getString(2), (flags & 8) == 8);
        return event;
    }

    private static void readValue(Event event, String stored, boolean withMap) {
        if (stored == null || !withMap) {
            event.value = stored;
            return;
        }
        try {
            final StorageValue value = JsonParser.fromJson(stored, StorageValue.class);
            event.value = value.value;
            event.valueMap = value.map;
        } catch (JsonParseException e) {
            event.value = stored;
        }
    }

    /** Gives the event back for reuse; it must not be used afterwards. */
    public static void release(@Nullable Event event) {
        if (event == null || event.released) {
            return;
        }
        event.released = true;
        event.category = null;
        event.value = null;
        event.valueMap = null;
        event.idPrefix = null;
        event.idSuffix = null;
        event.sum = null;
        event.max = null;
        event.min = null;
        event.timestamp = 0;
        event.count = 0;
        event.flags = 0;
        event.tempIds = null;
        event.intervalEnd = false;
        event.index = null;
        synchronized (pool) {
            if (pool.size() < POOL_SIZE) {
                pool.add(event);
            }
        }
    }

    public static void releaseAll(@Nullable Collection<Event> events) {
        if (events != null) {
            for (Event event : events) {
                release(event);
            }
        }
    }

    public static boolean isInternal(int flags) {
        return (flags & 1) == 1;
    }

    public static boolean isProperty(int flags) {
        return (flags & 2) == 2;
    }

    /** Kept only until uploaded: not copied into the permanent table. */
    public static boolean isTempOnly(int flags) {
        return (flags & 4) == 0;
    }

    /** The library's own events are not throttled. */
    public static boolean isThrottleExempt(int flags) {
        return isInternal(flags);
    }

    /** The library's own events may carry longer values (500 characters instead of 200). */
    public static boolean isExtendedValue(int flags) {
        return isInternal(flags);
    }

    /** The library's own permanent events (its error reports) are uploaded without waiting. */
    public static boolean isImmediate(int flags) {
        return isInternal(flags) && !isTempOnly(flags);
    }

    /** The parameters, as uploaded. */
    @Nullable
    public Set<Property> getProperties() {
        if (valueMap == null) {
            return null;
        }
        final Set<Property> properties = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : valueMap.entrySet()) {
            properties.add(new Property(entry.getKey(), entry.getValue()));
        }
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Event)) {
            return false;
        }
        final Event other = (Event) o;
        return flags == other.flags && TextUtils.equals(category, other.category)
                && TextUtils.equals(value, other.value) && TextUtils.equals(idSuffix, other.idSuffix)
                && (valueMap == null ? other.valueMap == null : valueMap.equals(other.valueMap));
    }

    @Override
    public int hashCode() {
        int result = category == null ? 0 : category.hashCode();
        result = 31 * result + (value == null ? 0 : value.hashCode());
        result = 31 * result + (idSuffix == null ? 0 : idSuffix.hashCode());
        result = 31 * result + (valueMap == null ? 0 : valueMap.hashCode());
        return 31 * result + flags;
    }

    @Override
    public String toString() {
        return "Event{" + category + "=" + value + (valueMap == null ? "" : " " + valueMap) + ", count=" + count
                + ", sum=" + sum + ", flags=" + flags + ", session=" + idPrefix + ", ts=" + timestamp
                + ", rows=" + tempIds + "}";
    }
}
