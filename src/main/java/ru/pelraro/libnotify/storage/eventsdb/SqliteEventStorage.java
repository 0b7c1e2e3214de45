/*
 * Stores analytics events in two SQLite tables, a temp table for events not yet delivered and a
 * perm table for delivered ones, with an in-memory buffer used after a temp write fails. The
 * public add methods only queue events in pendingEvents and schedule a delayed collect message.
 * All database work then runs in handleMessage on the dispatcher's worker thread: pending events
 * are merged by Event equality and written to the temp table, or joined into memoryBuffer while
 * that buffer holds anything. Loads read temp rows and then top up from the buffer, and addEvents
 * deletes delivered rows and copies them into the perm table in the same transaction. The
 * statements cache and permTableChecked are touched only on that thread, and any message re-arms a
 * five-minute timer that closes the connection.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Message;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.ApiStorage;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import ru.pelraro.libnotify.storage.eventsdb.EventsSchema.StatementKind;
import ru.pelraro.notify.core.api.BackgroundWorker;
import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.Logger;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusListener;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Events storage backed by SQLite, with an in-memory fallback buffer for temp events.
 */
public final class SqliteEventStorage implements EventsDao, MessageBusListener {

    /**
     * Log tag, also passed to MessageBusUtils.getMessageType when a message is decoded.
     */
    private static final String TAG = "EventStorage";

    /**
     * Used to subscribe to API stop, reset and shutdown messages in refresh and to post
     * EVENT_STORAGE_EVENTS_COLLECTED with the collected count after each collect.
     */
    @NonNull
    private final MessageBus messageBus;

    /**
     * Only used by deleteDatabase to remove the database file by name.
     */
    @NonNull
    private final Context context;

    /**
     * Source of every readable and writable handle; closeConnection closes it and clears the
     * statements cache together, so statements are recompiled against the next opened handle.
     */
    @NonNull
    private final SQLiteOpenHelper dbHelper;

    /**
     * isTraceEnabled gates all timing and verbose logs, and also the full-table reads in
     * traceTempEvents and tracePermEvents, so tracing adds whole-table queries after inserts and
     * removals.
     */
    @NonNull
    private final InternalFactory.RequestListener traceConfig;

    /**
     * Incoming events, collected asynchronously on the storage worker
     */
    private final ConcurrentLinkedQueue<Event> pendingEvents = new ConcurrentLinkedQueue<>();

    /**
     * Resolved on each perm write; without the "notify_save_events" property every delivered event
     * is skipped instead of saved to the perm table.
     */
    @NonNull
    private final dagger.Lazy<ApiStorage> settingsProvider;

    // dedicated worker that handles all storage commands
    @NonNull
    private final BackgroundWorker dispatcher;

    /**
     * In-memory fallback buffer for temp events
     */
    @NonNull
    private final EventPriorityQueue memoryBuffer = new EventPriorityQueue();

    // cache of compiled sqlite statements
    @NonNull
    private SQLiteStatement[] statements = new SQLiteStatement[StatementKind.values().length];

    // whether the perm table size has already been checked
    private boolean permTableChecked = false;

    /**
     * Only stores the collaborators and builds the worker; no database is opened here, and refresh
     * must be called separately for API messages to reach the worker.
     */
    SqliteEventStorage(@NonNull final Context context,
                       @NonNull final SQLiteOpenHelper dbHelper,
                       @NonNull final Thread.UncaughtExceptionHandler defaultCrashHandler,
                       @NonNull final InternalFactory.RequestListener traceConfig,
                       @NonNull final MessageBus messageBus,
                       @NonNull final dagger.Lazy<ApiStorage> settingsProvider) {
        // init
        this.context = context;
        this.traceConfig = traceConfig;
        this.messageBus = messageBus;
        this.settingsProvider = settingsProvider;
        this.dbHelper = dbHelper;
        // The worker gets this object as its message handler, and an uncaught error on its thread
        // goes first to DbCrashHandler, which closes the connection before passing the error to
        // the default handler.
        this.dispatcher = new BackgroundWorker(
                "libnotify_event_storage_worker",
                this,
                new DbCrashHandler(defaultCrashHandler)
        );
    }

    /**
     * Insert collected events into the temp table, falls back to the memory buffer on failure
     */
    private int insertTempEvents(@NonNull final Map<Event, Event> events) {
        // Stays null only when every row was executed and the transaction ended without error; it
        // alone decides whether the batch is released or moved into memoryBuffer.
        Exception error = null;
        // Sum of event.count over the batch, so a merged entry with count 3 adds 3; on failure it
        // is replaced by joinIntoMemory's sum over the same entries, so both paths report the same
        // total.
        int inMemoryEventsCount = 0;
        SQLiteDatabase database = null;
        long startTime = System.nanoTime();
        try {
            database = dbHelper.getWritableDatabase();
            // One transaction for the whole batch: if any row fails, setTransactionSuccessful is
            // never reached, endTransaction rolls back the rows already executed, and the full map
            // goes to memory without half of it also staying in the table.
            database.beginTransaction();
            for (final Map.Entry<Event, Event> entry : events.entrySet()) {
                final Event event = entry.getValue();
                inMemoryEventsCount += event.count;
                if (traceConfig.isTraceEnabled()) {
                    if (Event.isProperty(event.flags)) {
                        Logger.verbose(TAG, "collect property: %s", event);
                    } else {
                        Logger.verbose(TAG, "collect event: %s", event);
                    }
                }
                // Compiled once and cached at the kind's ordinal, then reused for every row and
                // later call until closeConnection nulls the cache.
                SQLiteStatement statement = statements[StatementKind.INSERT_TEMP_EVENT_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = database.compileStatement(
                            EventsSchema.getStatementSql(StatementKind.INSERT_TEMP_EVENT_STATEMENT));
                    statements[StatementKind.INSERT_TEMP_EVENT_STATEMENT.ordinal()] = statement;
                }
                // Clearing is required because parameter 10 is bound only when idSuffix is set;
                // without it a previous row's suffix would be written for a row that has none,
                // while after clearing the unbound parameter is NULL.
                statement.clearBindings();
                statement.bindString(1, event.idPrefix);
                statement.bindString(2, event.category);
                // With a non-empty value map the column holds the JSON of value and map together;
                // for example value "a" with map {k=v} becomes one JSON string, while a plain null
                // value with no map binds NULL.
                final String storedValue = event.valueMap != null && !event.valueMap.isEmpty()
                        ? JsonParser.toJson(new Event.StorageValue(event.value, event.valueMap))
                        : event.value;
                if (storedValue == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, storedValue);
                }
                // sum, max and min are nullable and are written as NULL when absent, so numeric
                // summaries survive the round trip only for events that carry them.
                if (event.sum == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, event.sum);
                }
                if (event.max == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, event.max);
                }
                if (event.min == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, event.min);
                }
                statement.bindLong(7, event.timestamp);
                statement.bindLong(8, event.count);
                // Bit 8 is added only when the map was encoded above, so a reader can tell a JSON
                // value column from a plain one.
                statement.bindLong(9, event.flags |
                        (event.valueMap != null && !event.valueMap.isEmpty() ? 8 : 0));
                if (event.idSuffix != null) {
                    statement.bindString(10, event.idSuffix);
                }
                statement.execute();
            }
            database.setTransactionSuccessful();

            if (traceConfig.isTraceEnabled()) {
                Logger.debug(TAG, "query [%s] time: %d", "insert temp events",
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
            }
        } catch (@NonNull final SQLException e) {
            error = e;
        } catch (@NonNull final Throwable e) {
            error = new Exception(e);
        } finally {
            try {
                // endTransaction commits when the transaction was marked successful and rolls back
                // otherwise; an SQLException thrown here replaces any earlier error, so a failed
                // commit still moves the batch into memory.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (@NonNull final SQLException e) {
                error = e;
            }
        }
        // release events after a successful insert
        if (error == null) {
            // Events are released only after they are stored; on failure the same objects become
            // memoryBuffer entries and stay in use.
            Event.releaseAll(events.values());
        } else {
            Logger.debug(TAG, "Failed to collect events", error);
            // drop a broken database
            if (error instanceof SQLiteDatabaseCorruptException ||
                    error instanceof SQLiteCantOpenDatabaseException) {
                // A corrupt or unopenable file is removed so that the next getWritableDatabase
                // call starts from a fresh database instead of failing again.
                deleteDatabase();
            }
            // store events in memory after db error
            inMemoryEventsCount = joinIntoMemory(events);
        }
        // Runs on success and on failure; when getWritableDatabase itself threw, database is null
        // and tracing does nothing.
        traceTempEvents(database);
        return inMemoryEventsCount;
    }

    /**
     * Trace temp events from the db and the memory buffer
     *
     * @param database the database to read from
     */
    private void traceTempEvents(@Nullable final SQLiteDatabase database) {
        // Logs totals for the temp table plus the memory buffer and their time span; it does
        // nothing unless tracing is on and a handle exists.
        if (traceConfig.isTraceEnabled() && database != null) {
            final HashMap<Event, LinkedList<Event>> eventsMap = new HashMap<>();
            final LinkedList<Event> fullList = new LinkedList<>();
            Cursor cursor = null;
            try {
                // Integer.MAX_VALUE as the limit reads the whole temp table, which is only
                // acceptable because this runs only while tracing.
                cursor = database.rawQuery(EventsSchema.selectTempEventsQuery(Integer.MAX_VALUE), null);
                if (cursor.moveToFirst()) {
                    do {
                        final Event event = Event.fromTempCursor(cursor);

                        // Groups rows by Event equality, so eventsMap.size() is the number of
                        // distinct keys logged as categories.
                        LinkedList<Event> eventInfoList = eventsMap.get(event);
                        if (eventInfoList == null) {
                            eventInfoList = new LinkedList<>();
                            eventsMap.put(event, eventInfoList);
                        }
                        eventInfoList.add(event);

                        fullList.add(event);
                    } while (cursor.moveToNext());
                } else {
                    Logger.verbose(TAG, "temp db is empty");
                }
                // Only the rows read from the table are released here; buffer events added to
                // fullList below still belong to memoryBuffer.
                Event.releaseAll(fullList);
            } catch (Throwable throwable) {
                Logger.debug(TAG, "failed to read temp events for tracing", throwable);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!memoryBuffer.events.isEmpty()) {
                final EventPriorityQueue eventsQueue = memoryBuffer;
                PriorityQueue<Event> heap = null;
                if (!eventsQueue.events.isEmpty()) {
                    // fallback memory strategy is used, initialize the heap
                    heap = new PriorityQueue<>(eventsQueue.events.size(), EventPriorityQueue.TIME_ORDER);
                }
                if (heap != null) {
                    heap.addAll(eventsQueue.events.values());
                }
                final Iterator<Event> eventsIterator = new EventDrainIterator(eventsQueue, heap);
                while (eventsIterator.hasNext()) {
                    final Event event = eventsIterator.next();
                    LinkedList<Event> eventInfoList = eventsMap.get(event);
                    if (eventInfoList == null) {
                        eventInfoList = new LinkedList<>();
                        eventsMap.put(event, eventInfoList);
                    }
                    eventInfoList.add(event);

                    fullList.add(event);
                }
            }
            // The span is taken from the first and last list entries: table rows in query order
            // first, then buffered events in heap order.
            if (!fullList.isEmpty()) {
                final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(fullList.getFirst().timestamp);
                final String fromHR = DateFormat.format("dd-MM-yyyy hh:mm:ss:sss", calendar).toString();
                calendar.setTimeInMillis(fullList.getLast().timestamp);
                final String toHR = DateFormat.format("dd-MM-yyyy hh:mm:ss:sss", calendar).toString();

                Logger.verbose(TAG,
                        "events in temp db count: %d\n" +
                                "events in temp memory count: %d\n" +
                                "event categories in temp db count: %d\n" +
                                "from %s(%d) to %s(%d)",
                        fullList.size(), memoryBuffer.events.size(), eventsMap.size(), fromHR,
                        fullList.getFirst().timestamp, toHR, fullList.getLast().timestamp);
            }
        }
    }


    /**
     * Save events to the permanent db
     */
    private void insertPermEvents(@NonNull final SQLiteDatabase database, @NonNull final List<Event> events) {
        // Called from removeTempEvents inside its open transaction, so these writes commit or roll
        // back together with the temp deletions.
        try {
            int inserted = 0;
            int updated = 0;
            int skipped = 0;
            long performance = 0;
            for (final Event event : events) {
                // Events are skipped when the save setting is absent or the event is flagged
                // temp-only; skipped events still count in the log but are never written.
                if (!settingsProvider.get().hasProperty("notify_save_events") || Event.isTempOnly(event.flags)) {
                    skipped++;
                    continue;
                }
                final long startTime = System.nanoTime();
                // Properties are first updated in place; a false result, which is also what every
                // non-property gets, leads to a new row instead.
                if (updatePermEvent(database, event)) {
                    updated++;
                } else {
                    insertPermEvent(database, event);
                    inserted++;
                }
                performance += System.nanoTime() - startTime;
            }
            if (traceConfig.isTraceEnabled()) {
                // Average time per written row, e.g. 3 writes taking 6 ms in total log 2 ms; with
                // no writes the average is forced to 0 instead of dividing by zero.
                final int total = inserted + updated;
                if (total == 0) {
                    performance = 0;
                } else {
                    performance /= total;
                }
                Logger.verbose(TAG, "inserted into perm db count: %d\n" +
                                "updated in perm db count: %d\n" +
                                "skipped in perm db count: %d\n" +
                                "average insert/update time: %d",
                        inserted, updated, skipped, TimeUnit.NANOSECONDS.toMillis(performance));
            }
        } catch (@NonNull final SQLiteFullException ignored) {
            // A full disk here is caught rather than rethrown, so the caller still commits its
            // temp deletions; all perm rows are then deleted in the same transaction to free
            // space.
            Logger.error(TAG, "Failed to insert perm events");
            if (database != null) {
                try {
                    // Compiled on the spot each time rather than taken from the statements cache.
                    int deleted = database.compileStatement(EventsSchema.DELETE_ALL_PERM_EVENTS)
                            .executeUpdateDelete();
                    Logger.debug(TAG, "All %d perm events deleted", deleted);
                } catch (@NonNull final SQLiteFullException e) {
                    Logger.debug(TAG, "Failed to delete perm events", e);
                }
            }
        }
    }

    /**
     * Trace selected temp events for tracing purposes
     */
    private void traceSelectedEvents(final LinkedList<Event> data) {
        // Per-event verbose log of a batch about to be returned to a loader, split into properties
        // and plain events.
        if (traceConfig.isTraceEnabled()) {
            for (final Event event : data) {
                if (Event.isProperty(event.flags)) {
                    Logger.verbose(TAG, "selected temp property %s", event);
                } else {
                    Logger.verbose(TAG, "selected temp event %s", event);
                }
            }
        }
    }


    /**
     * Update property in the perm db
     *
     * @param database the target db
     * @param event    the event to update
     * @return true if an existing property was updated, false otherwise
     */
    private boolean updatePermEvent(@NonNull final SQLiteDatabase database, @NonNull final Event event) {
        // Only properties are updated in place, so for any other event this method returns false
        // and the caller inserts a new row.
        if (Event.isProperty(event.flags)) {
            try {
                SQLiteStatement statement = statements[StatementKind.UPDATE_PERM_PROPERTY_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = database.compileStatement(
                            EventsSchema.getStatementSql(StatementKind.UPDATE_PERM_PROPERTY_STATEMENT));
                    statements[StatementKind.UPDATE_PERM_PROPERTY_STATEMENT.ordinal()] = statement;
                }
                // prepare value
                statement.clearBindings();
                // Only the plain value and timestamp are bound here; unlike insertPermEvent, no
                // value map is encoded and the flags are not rewritten.
                if (event.value == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, event.value);
                }
                statement.bindLong(2, event.timestamp);
                statement.bindString(3, event.category);
                // execute
                int updated = statement.executeUpdateDelete();
                // The row count decides the outcome: 0 means no existing row and the caller
                // inserts, 1 means updated in place, and more than 1 means duplicates, which are
                // deleted before false makes the caller insert a single fresh row.
                if (updated == 0) {
                    return false;
                } else if (updated == 1) {
                    return true;
                } else {
                    // more than one row updated: delete the rows of this property
                    statement = statements[StatementKind.DELETE_PERM_PROPERTY_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = database.compileStatement(EventsSchema.getStatementSql(
                                StatementKind.DELETE_PERM_PROPERTY_STATEMENT));
                        statements[StatementKind.DELETE_PERM_PROPERTY_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    // Deletes by category alone; for example 3 updated rows must yield 3 deleted
                    // rows, otherwise the IllegalStateException leaves insertPermEvents and makes
                    // removeTempEvents roll back the whole transaction.
                    statement.bindString(1, event.category);
                    int deleted = statement.executeUpdateDelete();
                    if (deleted != updated) {
                        Logger.error(TAG, String.format(Locale.US,
                                "Failed to delete property (deleted count: %d, updated count: %d)",
                                deleted, updated));
                        throw new IllegalStateException("Failed to delete property");
                    }
                }
                return false;
            } catch (@NonNull final SQLiteConstraintException ignored) {
                // A constraint violation on update is treated like a missing row, so the caller
                // falls back to an insert.
                return false;
            }
        }
        return false;
    }


    /**
     * Insert an event, or a property that no row holds yet, into the perm db. The value is stored
     * as in the temp db: with a value map it is the JSON of both, marked by flag bit 8.
     */
    private void insertPermEvent(@NonNull final SQLiteDatabase database, @NonNull final Event event) {
        // Compiled lazily into the shared cache like the temp insert statement.
        SQLiteStatement statement = statements[StatementKind.INSERT_PERM_EVENT_STATEMENT.ordinal()];
        if (statement == null) {
            statement = database.compileStatement(
                    EventsSchema.getStatementSql(StatementKind.INSERT_PERM_EVENT_STATEMENT));
            statements[StatementKind.INSERT_PERM_EVENT_STATEMENT.ordinal()] = statement;
        }
        // Needed because parameter 6 is bound only when idSuffix is set; a cleared parameter is
        // written as NULL.
        statement.clearBindings();
        statement.bindString(1, event.category);
        final boolean withMap = event.valueMap != null && !event.valueMap.isEmpty();
        final String storedValue = withMap
                ? JsonParser.toJson(new Event.StorageValue(event.value, event.valueMap))
                : event.value;
        if (storedValue == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, storedValue);
        }
        statement.bindLong(3, event.timestamp);
        statement.bindLong(4, event.flags | (withMap ? 8 : 0));
        statement.bindString(5, event.idPrefix);
        if (event.idSuffix != null) {
            statement.bindString(6, event.idSuffix);
        }
        // Errors from the insert are not caught here; a full disk is handled in insertPermEvents,
        // and anything else ends the caller's transaction without commit.
        statement.executeInsert();
    }

    /**
     * Verify is the events can be deleted by the ranged statement
     */
    private boolean checkTempIdRange(final @NonNull List<Event> events, final @NonNull TreeSet<Long> rowIds) {
        // Collects every temp row id of the batch into rowIds, which the caller then uses for
        // deletion, and reports whether those ids form one unbroken run.
        final long checkRangeTime = System.nanoTime();
        for (final Event event : events) {
            // Every event passed here must carry tempIds; the exception is caught by
            // removeTempEvents as a failed removal, leaving the table unchanged.
            if (event.tempIds == null) {
                throw new IllegalStateException("Temporary event must have an assigned tempId");
            }
            // The TreeSet sorts and de-duplicates ids, and a merged event can contribute several
            // ids.
            rowIds.addAll(event.tempIds);
        }
        boolean hasRange = true;
        // If every tempIds list is empty, the set is empty and first() throws
        // NoSuchElementException, which the caller also treats as failure.
        Long last = rowIds.first();
        // The first element equals last and is skipped, then each id must be exactly one more than
        // the previous: {4, 5, 6} gives true and one ranged delete, while {4, 6} stops at 6 with
        // false.
        for (final Long rowId : rowIds) {
            if (last.equals(rowId)) {
                continue;
            }
            // rowId - 1 is a long expression, so last is unboxed and this is a numeric comparison
            // rather than a reference check.
            if (last == rowId - 1) {
                last = rowId;
            } else {
                hasRange = false;
                break;
            }
        }
        if (traceConfig.isTraceEnabled()) {
            Logger.debug(TAG, "query [%s] time: %d", "check range",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - checkRangeTime));
        }
        if (traceConfig.isTraceEnabled()) {
            Logger.verbose(TAG, "event range (%d, %d) check result: %s", rowIds.first(),
                    rowIds.last(), hasRange);
        }
        return hasRange;
    }

    /**
     * Join given scattered events into in-memory events heap
     *
     * @param events the given scattered events
     */
    private int joinIntoMemory(final Map<Event, Event> events) {
        // Sum of event.count over the batch, returned so the collect path reports the same total
        // as a successful table insert.
        int eventsLeftCount = 0;
        for (final Map.Entry<Event, Event> entry : events.entrySet()) {
            final Event event = entry.getValue();
            eventsLeftCount += event.count;
            final EventPriorityQueue listener = this.memoryBuffer;
            // The buffer only takes events that never got a table row; an event that already has
            // temp ids triggers IllegalStateException.
            if (event.tempIds != null && event.tempIds.size() > 0) {
                throw new IllegalStateException("Can't insert events from the storage");
            }
            // merge with an equal event already in the buffer
            final Event mapEvent = listener.events.get(event);
            if (mapEvent != null) {
                if (mapEvent.equals(event)) {
                    // Merge rules: counts add up; for entries with flag bit 2 the newer or equal
                    // timestamp replaces value, map and both id parts; otherwise only timestamp
                    // and idPrefix follow the newer event, and numeric summaries combine, e.g. sum
                    // 5 max 5 min 5 plus sum 3 max 3 min 3 gives sum 8, max 5, min 3.
                    mapEvent.count += event.count;
                    final boolean isProperty = (mapEvent.flags & 2) == 2;
                    if (isProperty) {
                        if (mapEvent.timestamp <= event.timestamp) {
                            mapEvent.timestamp = event.timestamp;
                            mapEvent.value = event.value;
                            mapEvent.valueMap = event.valueMap;
                            mapEvent.idPrefix = event.idPrefix;
                            mapEvent.idSuffix = event.idSuffix;
                        }
                    } else {
                        if (mapEvent.timestamp <= event.timestamp) {
                            mapEvent.timestamp = event.timestamp;
                            mapEvent.idPrefix = event.idPrefix;
                        }
                        // handle numeric summary
                        if (mapEvent.sum != null) {
                            mapEvent.sum += event.sum;
                            mapEvent.max = Math.max(mapEvent.max, event.max);
                            mapEvent.min = Math.min(mapEvent.min, event.min);
                        }
                    }
                    // merge list of internal db ids
                    if (mapEvent.tempIds != null) {
                        if (event.tempIds != null && !event.tempIds.isEmpty()) {
                            mapEvent.tempIds.addAll(event.tempIds);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Event filter key must be equal before joining");
                }
            } else {
                // The first event for a key is stored as both key and value, so later merges
                // mutate that same object.
                listener.events.put(event, event);
            }
        }
        Logger.debug(TAG, "In memory events count: %d, collected count: %d",
                memoryBuffer.events.size(), events.size());
        return eventsLeftCount;
    }

    /**
     * trace permanent events for debugging purposes
     */
    private void tracePermEvents(@Nullable final SQLiteDatabase database) {
        // Logs the perm table size, distinct grouping keys and time span; like the temp trace it
        // reads the whole table and only runs while tracing.
        if (traceConfig.isTraceEnabled() && database != null) {
            String fromHR;
            String toHR;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(EventsSchema.selectAllPermEventsQuery(), null);
                final HashMap<String, LinkedList<Event>> resultMap = new HashMap<>();
                final LinkedList<Event> fullList = new LinkedList<>();
                if (cursor.moveToFirst()) {
                    do {
                        // assign a grouping index for tracing purposes
                        final Event event = Event.fromPermCursor(cursor);
                        // Grouping key for the log: entries with flag bit 2 group by category
                        // alone, others by category plus value plus map text, e.g. category "c"
                        // with value "v" and no map gives "cv".
                        if (event.index == null) {
                            event.index = (event.flags & 2) == 2 ?
                                    event.category :
                                    event.category +
                                            (event.value == null ? "" : event.value) +
                                            (event.valueMap == null ? "" : event.valueMap);
                        }
                        LinkedList<Event> eventsBucket = resultMap.get(event.index);
                        if (eventsBucket == null) {
                            eventsBucket = new LinkedList<>();
                            if (event.index == null) {
                                event.index = (event.flags & 2) == 2 ?
                                        event.category :
                                        event.category +
                                                (event.value == null ? "" : event.value) +
                                                (event.valueMap == null ? "" : event.valueMap);
                            }
                            resultMap.put(event.index, eventsBucket);
                        }
                        eventsBucket.add(event);
                        fullList.add(event);
                    } while (cursor.moveToNext());
                    final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(fullList.getFirst().timestamp);
                    fromHR = DateFormat.format("dd-MM-yyyy hh:mm:ss:sss", calendar).toString();
                    calendar.setTimeInMillis(fullList.getLast().timestamp);
                    toHR = DateFormat.format("dd-MM-yyyy hh:mm:ss:sss", calendar).toString();
                    Logger.verbose(TAG,
                            "events in perm db count: %d\n" +
                                    "event categories in perm db count: %d\n" +
                                    "from %s(%d) to %s(%d)",
                            fullList.size(), resultMap.size(), fromHR, fullList
                                    .getFirst().timestamp, toHR, fullList.getLast().timestamp);
                }
                // Rows read for tracing are released once the counts are logged.
                Event.releaseAll(fullList);
            } catch (Throwable throwable) {
                Logger.debug(TAG, "failed to read perm events for tracing", throwable);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Load from permanent db
     *
     * @param categoryId  the given category id
     * @param warehouseId the optional warehouse identifier
     * @param listener    callback when operation is done
     */
    private void queryPermEvents(@NonNull final String categoryId,
                                 @Nullable final String warehouseId,
                                 @NonNull final EventQueryCallback listener) {
        // Reads perm rows for a category, optionally narrowed by warehouseId, and hands them to
        // the listener on this worker thread.
        Logger.verbose(TAG, "query perm events (%s, %s)", categoryId, warehouseId);
        Cursor cursor = null;
        try {
            final long queryTime = System.nanoTime();
            // selectPermEventsQuery and selectPermEventsArgs both branch on warehouseId, so the
            // SQL and its argument array stay matched.
            cursor = dbHelper.getReadableDatabase()
                    .rawQuery(EventsSchema.selectPermEventsQuery(warehouseId),
                            EventsSchema.selectPermEventsArgs(categoryId, warehouseId));
            final LinkedList<Event> events = new LinkedList<>();
            if (cursor.moveToFirst()) {
                do {
                    events.add(Event.fromPermCursor(cursor));
                } while (cursor.moveToNext());
            }
            if (traceConfig.isTraceEnabled()) {
                for (final Event event : events) {
                    Logger.verbose(TAG, "perm event %s", event);
                }
            }
            // The list goes to the listener and is not released here; an exception thrown by
            // onResult lands in the catch below, so the listener can also receive onError.
            listener.onResult(events.size(), events);
            if (traceConfig.isTraceEnabled()) {
                Logger.debug(TAG, "query [%s] time: %d", "select perm events",
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - queryTime));
            }
        } catch (@NonNull final Exception e) {
            listener.onError(e);
            Logger.debug(TAG, "failed to query perm events", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * remove the events from a temp db
     *
     * @param events the events to remove
     */
    private void removeTempEvents(@NonNull final List<Event> events) {
        // Deletes delivered events from the temp storage, copies the ones that had table rows into
        // the perm table, and once per instance trims the perm table.
        Logger.verbose(TAG, "remove tmp events (size = %d)", events.size());
        // An empty batch returns before the perm-size check and tracing.
        if (events.isEmpty()) {
            return;
        }
        final EventPriorityQueue queue = memoryBuffer;
        final List<Event> dbEvents;
        if (events.isEmpty() || queue.events.isEmpty()) {
            dbEvents = events;
        } else {
            // remove events from memory queue
            final int originalSize = queue.events.size();
            // keep events that are stored in db or not found in memory
            dbEvents = new LinkedList<>();
            // Events with temp ids, or not found in the buffer, go on to the table path; events
            // found in the buffer are only removed from it and never written to the perm table.
            for (final Event event : events) {
                if ((event.tempIds != null && event.tempIds.size() > 0) ||
                        queue.events.remove(event) == null) {
                    dbEvents.add(event);
                }
            }
            Logger.debug("FallbackEventBuffer", "Removed: %d, left: %d,  skipped: %d",
                    originalSize - queue.events.size(),
                    queue.events.size(),
                    dbEvents.size());
        }

        // When every event was buffer-only, no table work is needed and the perm-size check is
        // skipped for this call.
        if (dbEvents.isEmpty()) {
            Logger.debug(TAG, "No storage events to remove, in memory temp count: %d",
                    memoryBuffer.events.size());
            return;
        }


        final long startTime = System.nanoTime();
        SQLiteDatabase database = null;
        Exception error;
        try {
            final TreeSet<Long> rowIds = new TreeSet<>();
            // The range check runs before the transaction; an exception from it is caught below
            // with database still null.
            final boolean hasRange = checkTempIdRange(dbEvents, rowIds);
            Logger.verbose(TAG, "remove tmp events (has range = %s)", hasRange);
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // A contiguous run is removed by one statement bound with its first and last id, e.g.
            // ids 10 to 14 must delete 5 rows; any other count throws and the whole transaction
            // rolls back.
            if (hasRange) {
                SQLiteStatement statement = statements[StatementKind.DELETE_TEMP_EVENT_RANGE_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = database.compileStatement(
                            EventsSchema.getStatementSql(StatementKind.DELETE_TEMP_EVENT_RANGE_STATEMENT));
                    statements[StatementKind.DELETE_TEMP_EVENT_RANGE_STATEMENT.ordinal()] = statement;
                }
                statement.clearBindings();
                statement.bindLong(1, rowIds.first());
                statement.bindLong(2, rowIds.last());

                final long deleted = statement.executeUpdateDelete();
                if (deleted != rowIds.size()) {
                    // deleted count does not match the range size
                    final String msg = String.format(Locale.US,
                            "Failed to delete ranged events (expected: %d, actual: %d)", rowIds.size(), deleted);
                    Logger.error(TAG, msg);
                    throw new IllegalStateException("Failed to delete ranged events");
                }
            } else {
                // Scattered ids are deleted one by one, and each delete must hit exactly one row
                // or the transaction is abandoned.
                for (final Long rowId : rowIds) {
                    SQLiteStatement statement = statements[StatementKind.DELETE_TEMP_EVENT_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = database.compileStatement(
                                EventsSchema.getStatementSql(StatementKind.DELETE_TEMP_EVENT_STATEMENT));
                        statements[StatementKind.DELETE_TEMP_EVENT_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    statement.bindLong(1, rowId);
                    if (statement.executeUpdateDelete() != 1) {
                        throw new IllegalStateException("Failed to delete event");
                    }
                }
            }


            // finally update permanent db
            insertPermEvents(database, dbEvents);
            database.setTransactionSuccessful();

            if (traceConfig.isTraceEnabled()) {
                Logger.debug(TAG, "query [%s] time: %d", "remove temp events",
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
            }
            // Released only after commit; on failure the rows stay in the temp table through
            // rollback and the events are not released.
            Event.releaseAll(dbEvents);

            // no error
            error = null;
        } catch (@NonNull final SQLException e) {
            error = e;
        } catch (@NonNull final Throwable e) {
            error = new Exception(e);
        } finally {
            try {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (@NonNull final SQLException e) {
                error = e;
            }
        }
        if (error != null) {
            Logger.debug(TAG, "Failed to remove temp events", error);
            // drop a broken database
            if (error instanceof SQLiteDatabaseCorruptException ||
                    error instanceof SQLiteCantOpenDatabaseException) {
                deleteDatabase();
            }
            // A full disk during the transaction clears the whole perm table afterwards to regain
            // space; a second full-disk error there is only logged.
            if (error instanceof SQLiteFullException && database != null) {
                try {
                    int deleted = database.compileStatement(EventsSchema.DELETE_ALL_PERM_EVENTS)
                            .executeUpdateDelete();
                    Logger.debug(TAG, "All %d perm events deleted", deleted);
                } catch (@NonNull final SQLiteFullException e) {
                    Logger.debug(TAG, "Failed to delete perm events", e);
                }
            }
        }


        // Runs once per instance: permTableChecked becomes true only after a successful check, so
        // a failed check is retried on the next removal.
        if (!permTableChecked) {
            Logger.verbose(TAG, "check perm table size");
            final long checkStartTime = System.nanoTime();

            SQLiteDatabase permDatabase = null;
            boolean needToCloseTrx = false;
            try {
                permDatabase = dbHelper.getWritableDatabase();
                SQLiteStatement statement = statements[StatementKind.SELECT_PERM_EVENT_COUNT_STATEMENT.ordinal()];
                if (statement == null) {
                    statement = permDatabase.compileStatement(
                            EventsSchema.getStatementSql(StatementKind.SELECT_PERM_EVENT_COUNT_STATEMENT));
                    statements[StatementKind.SELECT_PERM_EVENT_COUNT_STATEMENT.ordinal()] = statement;
                }
                statement.clearBindings();

                final long permItems = statement.simpleQueryForLong();
                Logger.verbose(TAG, "perm events count = %d", permItems);

                // The perm table is capped at 1000 rows: with 1200 rows the delete statement is
                // bound with 200, while 1000 or fewer rows leave the table untouched.
                if (permItems - 1000 > 0) {
                    needToCloseTrx = true;
                    permDatabase.beginTransaction();

                    statement = statements[StatementKind.DELETE_PERM_EVENT_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = permDatabase.compileStatement(
                                EventsSchema.getStatementSql(StatementKind.DELETE_PERM_EVENT_STATEMENT));
                        statements[StatementKind.DELETE_PERM_EVENT_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    statement.bindLong(1, permItems - 1000);
                    long deleted = statement.executeUpdateDelete();
                    // A count mismatch is only logged and the transaction is still committed.
                    if (deleted != permItems - 1000) {
                        Logger.error(TAG, "failed to remove extra perm events");
                    } else {
                        Logger.verbose(TAG, "perm events deleted count = %d", deleted);
                    }
                    permDatabase.setTransactionSuccessful();
                }
                if (traceConfig.isTraceEnabled()) {
                    Logger.debug(TAG, "query [%s] time: %d", "check perm table size", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - checkStartTime));
                }
                permTableChecked = true;
            } catch (@NonNull final Throwable e) {
                Logger.debug(TAG, "Failed to check perm events table size", e);
            } finally {
                try {
                    // needToCloseTrx limits endTransaction to the transaction begun in this block.
                    if (permDatabase != null && needToCloseTrx && permDatabase.inTransaction()) {
                        permDatabase.endTransaction();
                    }
                } catch (@NonNull final SQLException e) {
                    Logger.debug(TAG, "Failed to check perm events table size (trx)", e);
                }
            }
        }
        // Both traces use the handle from the removal transaction and catch their own errors, so a
        // handle closed by deleteDatabase only produces a logged failure.
        traceTempEvents(database);
        tracePermEvents(database);
    }

    /**
     * handle uncaught crash at db level
     */
    final class DbCrashHandler implements Thread.UncaughtExceptionHandler {

        /**
         * The handler that receives the exception after the emergency close, so the thread still
         * ends the way it would without this wrapper.
         */
        @NonNull
        private final Thread.UncaughtExceptionHandler defaultHandler;

        private DbCrashHandler(@NonNull final Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        /**
         * Closes the connection before delegating so the database handle is not left open by a
         * worker thread that died mid-operation.
         */
        @Override
        public void uncaughtException(final Thread t, final Throwable e) {
            Logger.errorWithCause(TAG, e, "Db fatal error in thread: %s", t);
            try {
                // A failure while closing is swallowed so the original exception still reaches the
                // default handler.
                closeConnection();
            } catch (@NonNull final Throwable ignored) {
                Logger.error(TAG, "Failed to proceed emergency db close");
            }
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * release the cached statements and close the db helper
     */
    private void closeConnection() {
        // release statements
        for (int index = 0; index < statements.length; index++) {
            // Cached statements are dropped so that every later use recompiles against the newly
            // opened handle instead of one bound to the closed connection.
            statements[index] = null;
        }
        // close database
        dbHelper.close();
    }

    /**
     * Close the connection and delete the database file
     */
    private void deleteDatabase() {
        // Used for corrupt or unopenable files, explicit clears and API resets; memoryBuffer and
        // pendingEvents are not touched here.
        Logger.debug(TAG, "delete database started");
        // The connection is closed first so the file is not deleted while this object still holds
        // an open handle or compiled statements.
        closeConnection();
        // A false result is only logged; the next getWritableDatabase call goes through dbHelper
        // as usual.
        if (!context.deleteDatabase("collected_events.db")) {
            Logger.error(TAG, "failed to delete database");
        }
        Logger.debug(TAG, "database has been dropped successfully");
    }

    // ----------------
    // public interface
    // ----------------

    /**
     * remove events from database
     */
    @Override
    public void clearEvents() {
        // cleanup incoming queue
        pendingEvents.clear();

        // go to delete database statement
        dispatcher.getHandler().sendMessage(
                MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_CLEAR, null));
    }

    /**
     * limit, data and callback are packed at indices 0, 1 and 2, the order the
     * EVENT_STORAGE_QUERY_TEMP_EVENTS branch reads them back in.
     */
    @Override
    public void loadEvents(final int limit, @Nullable final List<Event> data, @NonNull final EventQueryCallback callback) {
        // go to temp events select
        dispatcher.getHandler().sendMessage(
                MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_QUERY_TEMP_EVENTS,
                        new Object[]{limit, data, callback})
        );
    }

    /**
     * Builds the Event on the caller's thread and defers all storage work to the worker through
     * the debounced collect message.
     */
    @Override
    public void addEventWithParams(@NonNull final String categoryId, @Nullable Object value,
                                   @Nullable final Map<String, String> valueMap,
                                   @NonNull final String idPrefix, @Nullable final String idSuffix,
                                   final int flags, final long timestamp) {
        // assign a type to event by value type
        final Event event;
        // Type rules for non-property, non-null values: a String stays as is, Long or Integer
        // become numeric events with a summary, int[], long[] and String[] become text such as
        // "[1, 2]" for int[]{1, 2}, and other objects are passed unchanged; properties and null
        // values are never converted.
        if (value != null && !Event.isProperty(flags)) {
            if (value instanceof String) {
                event = Event.create(categoryId, value, valueMap, idPrefix, idSuffix, flags, timestamp);
            } else {

                Long longValue = null;
                if (value instanceof Long) {
                    longValue = (Long) value;
                } else if (value instanceof Integer) {
                    longValue = Long.valueOf((Integer) value);
                }
                if (longValue != null) {
                    event = Event.createNumeric(categoryId, longValue, valueMap, idPrefix, idSuffix, flags,
                            timestamp);
                } else {
                    final Class<?> valueClazz = value.getClass();
                    if (valueClazz.isArray()) {
                        final Class<?> componentClazz = valueClazz.getComponentType();
                        if (componentClazz == int.class) {
                            value = Arrays.toString((int[]) value);
                        } else if (componentClazz == long.class) {
                            value = Arrays.toString((long[]) value);
                        } else if (componentClazz == String.class) {
                            value = Arrays.toString((String[]) value);
                        }
                    }
                    event = Event.create(categoryId, value, valueMap, idPrefix, idSuffix, flags, timestamp);
                }
            }
        } else {
            event = Event.create(categoryId, value, valueMap, idPrefix, idSuffix, flags, timestamp);
        }
        // queue the event, it is collected asynchronously on the worker
        pendingEvents.offer(event);
        // enqueue events asynchronously
        dispatcher.getHandler().removeMessages(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal());
        // Debounce: removing the pending collect and re-arming it for 500 ms means a burst of
        // calls is collected once, 500 ms after the last call, and calls that keep arriving less
        // than 500 ms apart keep postponing it.
        dispatcher.getHandler().sendEmptyMessageDelayed(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal(), 500L);
    }

    /**
     * idSuffix is packed at index 1, which the perm query branch reads back as warehouseId.
     */
    @Override
    public void loadEventsByKey(@Nullable final String categoryId, @Nullable final String idSuffix, @NonNull final EventQueryCallback callback) {
        // go to the permanent db
        dispatcher.getHandler().sendMessage(
                MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_QUERY_PERM_EVENTS,
                        new Object[]{categoryId, idSuffix, callback})
        );
    }

    /**
     * Despite the name, this sends EVENT_STORAGE_REMOVE_EVENTS: the given events are removed from
     * temp storage and, when they had table rows, copied into the perm table.
     */
    @Override
    public void addEvents(@NonNull final List<Event> events) {
        // remove the events from the temp storage
        dispatcher.getHandler().sendMessage(
                MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_REMOVE_EVENTS, events)
        );
    }

    /**
     * Each map entry becomes one event with the key as category; the same value conversion as
     * addEventWithParams applies, with no value map, and a single debounced collect is scheduled
     * after all entries are queued.
     */
    @Override
    public void addEventFromMap(@NonNull final Map<String, Object> valueMap, @NonNull final String idPrefix,
                                @Nullable final String idSuffix, final int flags, final long timestamp) {
        for (final Map.Entry<String, Object> entry : valueMap.entrySet()) {
            final String categoryId = entry.getKey();
            final Object value = entry.getValue();
            final Event event;
            if (value != null && !Event.isProperty(flags) && !(value instanceof String)) {
                Long longValue = null;
                if (value instanceof Long) {
                    longValue = (Long) value;
                } else if (value instanceof Integer) {
                    longValue = Long.valueOf((Integer) value);
                }
                if (longValue != null) {
                    event = Event.createNumeric(categoryId, longValue, null, idPrefix, idSuffix, flags,
                            timestamp);
                } else {
                    final Class<?> valueClazz = value.getClass();
                    final Object value1;
                    if (valueClazz.isArray()) {
                        final Class<?> componentClazz = valueClazz.getComponentType();
                        if (componentClazz == int.class) {
                            value1 = Arrays.toString((int[]) value);
                        } else if (componentClazz == long.class) {
                            value1 = Arrays.toString((long[]) value);
                        } else if (componentClazz == String.class) {
                            value1 = Arrays.toString((String[]) value);
                        } else {
                            value1 = value;
                        }
                    } else {
                        value1 = value;
                    }
                    event = Event.create(categoryId, value1, null, idPrefix, idSuffix, flags, timestamp);
                }
            } else {
                event = Event.create(categoryId, value, null, idPrefix, idSuffix, flags, timestamp);
            }
            // enqueue events asynchronously
            pendingEvents.offer(event);
        }
        // notify
        dispatcher.getHandler().removeMessages(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal());
        dispatcher.getHandler().sendEmptyMessageDelayed(BusMessageType.EVENT_STORAGE_COLLECT_EVENT.ordinal(), 500L);
    }

    /**
     * The listener receives the temp row count plus the buffer size together with an empty list.
     */
    @Override
    public void notifyEventsChanged(@NonNull final EventQueryCallback listener) {
        // go to temp events count select
        dispatcher.getHandler().sendMessage(
                MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_QUERY_TEMP_EVENTS_COUNT, listener)
        );
    }

    /**
     * Subscribe to API reset and shutdown messages
     */
    @Override
    public void refresh() {
        // Each call adds a new listener that forwards stop, reset and shutdown messages to the worker.
        messageBus.subscribe(Arrays.asList(
                BusMessageType.API_STOP, BusMessageType.API_RESET, BusMessageType.API_SHUTDOWN),
                new MessageBusListener() {
                    @Override
                    public boolean handleMessage(@NonNull final Message message) {
                        // Only stop, reset and shutdown are forwarded to the storage worker; any
                        // other type returns false and is not consumed.
                        final BusMessageType type = MessageBusUtils.getMessageType(message, TAG);
                        switch (type) {
                            case API_STOP:
                            case API_RESET:
                            case API_SHUTDOWN:
                                // forward to the storage worker
                                dispatcher.getHandler().postSafely(message);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
    }

    @Override
    public boolean handleMessage(@NonNull final Message message) {
        // Messages arriving on another thread are re-posted so that every database call, the
        // statements cache and permTableChecked are only touched on the worker thread, with no
        // locking.
        if (!dispatcher.isWorkerThread()) {
            // re-post the message to the worker thread
            dispatcher.getHandler().sendMessage(message);
            return true;
        }
        // reset db connection timeout timer
        dispatcher.getHandler().removeMessages(BusMessageType.EVENT_STORAGE_CONNECTION_TIMEOUT.ordinal());
        // Every handled message, including the timeout itself, re-arms a five-minute idle timer;
        // five minutes without messages closes the connection.
        dispatcher.getHandler().sendEmptyMessageDelayed(BusMessageType.EVENT_STORAGE_CONNECTION_TIMEOUT
                .ordinal(), TimeUnit.MINUTES.toMillis(5));
        // Extended message tracing only when trace logging is on.
        final BusMessageType type = MessageBusUtils.getMessageType(message, TAG,
                traceConfig.isTraceEnabled() ? MessageBusUtils.TraceType.EXTENDED : MessageBusUtils.TraceType.NONE);
        switch (type) {
            case EVENT_STORAGE_COLLECT_EVENT:
                // go to temp events insert
                Event event;
                // Drains every queued event into a map keyed by Event equality, merging equal
                // events with the same rules as joinIntoMemory and releasing each duplicate once
                // it is merged.
                HashMap<Event, Event> fallbackMap = null;
                while ((event = pendingEvents.poll()) != null) {
                    if (fallbackMap == null) {
                        fallbackMap = new HashMap<>();
                    }
                    // merge same events in the queue
                    final Event mapEvent = fallbackMap.get(event);
                    if (mapEvent != null) {
                        if (mapEvent.equals(event)) {
                            mapEvent.count += event.count;
                            final boolean isProperty = (mapEvent.flags & 2) == 2;
                            if (isProperty) {
                                if (mapEvent.timestamp <= event.timestamp) {
                                    mapEvent.timestamp = event.timestamp;
                                    mapEvent.value = event.value;
                                    mapEvent.valueMap = event.valueMap;
                                    mapEvent.idPrefix = event.idPrefix;
                                    mapEvent.idSuffix = event.idSuffix;
                                }
                            } else {
                                if (mapEvent.timestamp <= event.timestamp) {
                                    mapEvent.timestamp = event.timestamp;
                                    mapEvent.idPrefix = event.idPrefix;
                                }
                                // handle numeric summary
                                if (mapEvent.sum != null) {
                                    mapEvent.sum += event.sum;
                                    mapEvent.max = Math.max(mapEvent.max, event.max);
                                    mapEvent.min = Math.min(mapEvent.min, event.min);
                                }
                            }
                            // merge list of internal db ids
                            if (mapEvent.tempIds != null) {
                                if (event.tempIds != null && !event.tempIds.isEmpty()) {
                                    mapEvent.tempIds.addAll(event.tempIds);
                                }
                            }
                            // release the merged duplicate
                            Event.release(event);
                        } else {
                            throw new IllegalArgumentException("Event filter key must be equal before joining");
                        }
                    } else {
                        fallbackMap.put(event, event);
                    }
                }
                // fallbackMap stays null when the queue was already drained, for example by
                // flushPendingEvents, and then nothing is written or posted.
                if (fallbackMap != null) {
                    Logger.verbose(TAG, "collect events (count = %d)", fallbackMap.size());
                    int inMemoryEventsCount;
                    // While the buffer holds any event, new batches skip the database; it empties
                    // only as buffered events are removed through addEvents.
                    if (memoryBuffer.events.isEmpty()) {
                        inMemoryEventsCount = insertTempEvents(fallbackMap);
                    } else {
                        // while the memory buffer is in use, join events into it
                        inMemoryEventsCount = joinIntoMemory(fallbackMap);
                    }
                    // notify change
                    messageBus.post(MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_EVENTS_COLLECTED,
                            inMemoryEventsCount));
                }
                // mark message as handled
                return true;
            case EVENT_STORAGE_QUERY_TEMP_EVENTS:
                // go to the temp db
                final int limit = MessageBusUtils.getArg(message, Integer.class, 0);
                // boundEvents is the batch returned by the previous load, if the caller passed one
                // back.
                final List<Event> boundEvents = MessageBusUtils.getListArg(message, Event.class, 1);
                final EventQueryCallback callback = MessageBusUtils.getArg(message, EventQueryCallback.class, 2);
                // collect pending events before the query
                flushPendingEvents();
                Logger.verbose(TAG, "query temp events (limit = %d)", limit);
                Cursor cursor = null;
                Exception error = null;
                try {
                    SQLiteDatabase database;
                    Long beginEventId = null;
                    Long endEventId = null;
                    database = dbHelper.getWritableDatabase();
                    // If the last event of the previous batch still has the highest temp id, no
                    // newer rows exist and the same batch is returned without a query: previous
                    // end 57 with max id 57 reuses it, while max id 60 re-queries. An empty list
                    // makes get(0) throw and takes the error path.
                    if (boundEvents != null) {
                        final Event beginEvent = boundEvents.get(0);
                        if (beginEvent.tempIds != null && !beginEvent.tempIds.isEmpty()) {
                            beginEventId = beginEvent.tempIds.peekFirst();
                        }
                        final Event endEvent = boundEvents.get(boundEvents.size() - 1);
                        if (endEvent.tempIds != null && !endEvent.tempIds.isEmpty()) {
                            endEventId = endEvent.tempIds.peekFirst();
                        }

                        if (endEventId != null) {
                            // check that the end of the previous range is still the last temp row
                            final long queryMaxIdTime = System.nanoTime();
                            SQLiteStatement statement = statements[StatementKind.SELECT_MAX_ID_STATEMENT
                                    .ordinal()];
                            if (statement == null) {
                                statement = database.compileStatement(
                                        EventsSchema.getStatementSql(StatementKind.SELECT_MAX_ID_STATEMENT));
                                statements[StatementKind.SELECT_MAX_ID_STATEMENT.ordinal()] = statement;
                            }
                            statement.clearBindings();
                            long maxId = statement.simpleQueryForLong();
                            if (traceConfig.isTraceEnabled()) {
                                Logger.debug(TAG, "query [%s] time: %d", "query max temp event id",
                                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - queryMaxIdTime));
                            }
                            // maxId is a primitive, so endEventId is unboxed and compared by
                            // value.
                            if (maxId == endEventId) {
                                Logger.verbose(TAG, "event range boarders (%d, %d) are still in temp db",
                                        beginEventId, endEventId);
                                callback.onResult(boundEvents.size(), boundEvents);
                                // mark message as handled
                                return true;
                            } else {
                                Logger.debug(TAG, "event range boarders (%d, %d) are not valid now",
                                        beginEventId, endEventId);
                            }
                        }
                    }
                    final long selectTempQueryTime = System.nanoTime();
                    cursor = database.rawQuery(EventsSchema.selectTempEventsQuery(limit), null);
                    final LinkedList<Event> list = new LinkedList<>();
                    if (cursor.moveToFirst()) {
                        do {
                            list.add(Event.fromTempCursor(cursor));
                        } while (cursor.moveToNext());
                    }
                    // The last selected row is marked as an interval end and must update exactly
                    // one row; a full disk or I/O error is only logged and the batch is still
                    // returned with intervalEnd left false.
                    if (!list.isEmpty()) {
                        final Event lastEvent = list.getLast();
                        SQLiteStatement statement = statements[StatementKind.MARK_INTERVAL_END_STATEMENT.ordinal()];
                        try {
                            if (statement == null) {
                                statement = database.compileStatement(
                                        EventsSchema.getStatementSql(StatementKind.MARK_INTERVAL_END_STATEMENT));
                                statements[StatementKind.MARK_INTERVAL_END_STATEMENT.ordinal()] = statement;
                            }
                            statement.clearBindings();
                            final Long lastTempId = lastEvent.tempIds != null && !lastEvent.tempIds.isEmpty()
                                    ? lastEvent.tempIds.peekFirst() : null;
                            if (lastTempId == null) {
                                throw new IllegalStateException("Temp id must be not null");
                            }
                            statement.bindLong(1, lastTempId);
                            if (statement.executeUpdateDelete() == 1) {
                                lastEvent.intervalEnd = true;
                            } else {
                                throw new IllegalStateException("Can't mark last event as an interval end");
                            }
                        } catch (@NonNull final SQLiteFullException | SQLiteDiskIOException e) {
                            Logger.errorWithCause(TAG, e, "Failed to mark event as an interval end");
                        }
                    }

                    // fill up from the memory buffer
                    if (list.size() < limit && !memoryBuffer.events.isEmpty()) {
                        list.addAll(memoryBuffer.getOldestEvents(limit - list.size()));
                    }
                    if (traceConfig.isTraceEnabled()) {
                        Logger.debug(TAG, "query [%s] time: %d", "select temp events",
                                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - selectTempQueryTime));
                    }
                    traceSelectedEvents(list);
                    // onResult runs inside the try, so an exception it throws is handled as a
                    // query failure.
                    callback.onResult(list.size(), list);
                } catch (@NonNull final SQLiteDatabaseCorruptException |
                        SQLiteCantOpenDatabaseException e) {
                    error = e;
                    deleteDatabase();
                } catch (@NonNull final Throwable e) {
                    error = new Exception(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // On failure, a non-empty buffer still answers with up to limit of its oldest
                // events instead of an error.
                if (error != null) {
                    if (memoryBuffer.events.isEmpty()) {
                        callback.onError(error);
                    } else {
                        final List<Event> events = memoryBuffer.getOldestEvents(limit);
                        callback.onResult(events.size(), events);
                    }
                    Logger.debug(TAG, "failed to query temp events", error);
                }
                // mark message as handled
                return true;
            case EVENT_STORAGE_QUERY_TEMP_EVENTS_COUNT:
                // flushPendingEvents runs first so the count includes events still waiting for the
                // delayed collect.
                final EventQueryCallback queryListener = MessageBusUtils.getArg(message, EventQueryCallback.class);
                // collect pending events before the query
                flushPendingEvents();
                Logger.verbose(TAG, "query temp events count");
                error = null;
                try {
                    final long startTime = System.nanoTime();
                    final SQLiteDatabase database = dbHelper.getReadableDatabase();
                    SQLiteStatement statement;
                    statement = statements[StatementKind.SELECT_TEMP_EVENT_COUNT_STATEMENT.ordinal()];
                    if (statement == null) {
                        statement = database.compileStatement(
                                EventsSchema.getStatementSql(StatementKind.SELECT_TEMP_EVENT_COUNT_STATEMENT));
                        statements[StatementKind.SELECT_TEMP_EVENT_COUNT_STATEMENT.ordinal()] = statement;
                    }
                    statement.clearBindings();
                    // Table rows plus buffer entries; merged buffer entries count once each, not
                    // by their count field.
                    final long simpleCount = statement.simpleQueryForLong()
                            + memoryBuffer.events.size();
                    if (traceConfig.isTraceEnabled()) {
                        Logger.debug(TAG, "query [%s] time: %d", "query temp events",
                                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime));
                    }
                    Logger.verbose(TAG, "temp events count = %d", simpleCount);
                    queryListener.onResult(simpleCount, Collections.<Event>emptyList());
                } catch (@NonNull final SQLiteDatabaseCorruptException |
                        SQLiteCantOpenDatabaseException e) {
                    error = e;
                    deleteDatabase();
                } catch (@NonNull final Throwable e) {
                    error = new Exception(e);
                }
                // On failure, a non-empty buffer answers with its size alone instead of an error.
                if (error != null) {
                    if (memoryBuffer.events.isEmpty()) {
                        queryListener.onError(error);
                    } else {
                        queryListener.onResult(memoryBuffer.events.size(), Collections
                                .<Event>emptyList());
                    }
                    Logger.debug(TAG, "failed to query temp events count", error);
                }
                // mark message as handled
                return true;
            case EVENT_STORAGE_QUERY_PERM_EVENTS:
                // go to the permanent db
                final String categoryId = MessageBusUtils.getArg(message, String.class, 0);
                final String warehouseId = MessageBusUtils.getArg(message, String.class, 1);
                // Index 1 carries the idSuffix packed by loadEventsByKey, used here as
                // warehouseId.
                final EventQueryCallback permListener = MessageBusUtils.getArg(message, EventQueryCallback.class, 2);
                queryPermEvents(categoryId, warehouseId, permListener);
                // mark message as handled
                return true;
            case EVENT_STORAGE_REMOVE_EVENTS:
                // remove the events from the temp storage
                removeTempEvents(MessageBusUtils.getListArg(message, Event.class));
                // mark message as handled
                return true;
            // Runs deleteDatabase on the worker thread; pendingEvents was already cleared by the
            // caller.
            case EVENT_STORAGE_CLEAR:
                // clear database
                deleteDatabase();
                // mark message as handled
                return true;
            // Removing the timer re-armed at the top of handleMessage keeps it from firing again,
            // so the connection stays closed until the next message reopens it.
            case EVENT_STORAGE_CONNECTION_TIMEOUT:
                Logger.debug(TAG, "Close connection after timeout");
                dispatcher.getHandler().removeMessages(BusMessageType.EVENT_STORAGE_CONNECTION_TIMEOUT.ordinal());
                closeConnection();
                return true;
            // Closes the connection, then stops the worker right away.
            case API_STOP:
                Logger.debug(TAG, "Close connection and stop dispatcher");
                // stop and clean up all resources
                closeConnection();
                dispatcher.stopNow();
                // mark message as handled
                return true;
            // Same steps as clearEvents, but the clear message is queued from the worker thread.
            case API_RESET:
                // cleanup incoming queue
                pendingEvents.clear();

                // go to delete database statement
                dispatcher.getHandler().sendMessage(
                        MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_CLEAR, null));
                return true;
            case API_SHUTDOWN:
                dispatcher.shutdown();
                // mark message as handled
                return true;
            // Any message type this storage does not handle is rejected with an exception.
            default:
                throw new IllegalArgumentException("EventStorage is not implemented");
        }
    }

    /**
     * Same drain, merge and store as the collect branch, called before temp queries so they see
     * events still waiting for the 500 ms delay; the delayed collect later finds the queue empty.
     */
    private void flushPendingEvents() {
        Event event;
        HashMap<Event, Event> fallbackMap = null;
        while ((event = pendingEvents.poll()) != null) {
            if (fallbackMap == null) {
                fallbackMap = new HashMap<>();
            }
            // merge same events in the queue
            final Event mapEvent = fallbackMap.get(event);
            if (mapEvent != null) {
                if (mapEvent.equals(event)) {
                    mapEvent.count += event.count;
                    final boolean isProperty = (mapEvent.flags & 2) == 2;
                    if (isProperty) {
                        if (mapEvent.timestamp <= event.timestamp) {
                            mapEvent.timestamp = event.timestamp;
                            mapEvent.value = event.value;
                            mapEvent.valueMap = event.valueMap;
                            mapEvent.idPrefix = event.idPrefix;
                            mapEvent.idSuffix = event.idSuffix;
                        }
                    } else {
                        if (mapEvent.timestamp <= event.timestamp) {
                            mapEvent.timestamp = event.timestamp;
                            mapEvent.idPrefix = event.idPrefix;
                        }
                        // handle numeric summary
                        if (mapEvent.sum != null) {
                            mapEvent.sum += event.sum;
                            mapEvent.max = Math.max(mapEvent.max, event.max);
                            mapEvent.min = Math.min(mapEvent.min, event.min);
                        }
                    }
                    // merge list of internal db ids
                    if (mapEvent.tempIds != null) {
                        if (event.tempIds != null && !event.tempIds.isEmpty()) {
                            mapEvent.tempIds.addAll(event.tempIds);
                        }
                    }
                    // release the merged duplicate
                    Event.release(event);
                } else {
                    throw new IllegalArgumentException("Event filter key must be equal before joining");
                }
            } else {
                fallbackMap.put(event, event);
            }
        }
        if (fallbackMap != null) {
            Logger.verbose(TAG, "collect events (count = %d)", fallbackMap.size());
            int inMemoryEventsCount;
            // Same routing as the collect branch: the database is used only while the buffer is
            // empty.
            if (memoryBuffer.events.isEmpty()) {
                inMemoryEventsCount = insertTempEvents(fallbackMap);
            } else {
                // while the memory buffer is in use, join events into it
                inMemoryEventsCount = joinIntoMemory(fallbackMap);
            }
            // notify change
            messageBus.post(MessageBusUtils.createMessage(BusMessageType.EVENT_STORAGE_EVENTS_COLLECTED,
                    inMemoryEventsCount));
        }
    }
}
