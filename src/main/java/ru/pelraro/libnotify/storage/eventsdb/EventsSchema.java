/*
 * Builds the SQL text for the two event tables: the CREATE statements, eleven statements chosen by
 * StatementKind, and the select queries with their argument arrays. Every string is put together
 * from the table-name constants and column lists here. A renamed column must therefore change in
 * each statement that names it.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tables and statements of the event store (collected_events.db). temp_events holds the events
 * waiting for upload; perm_events keeps properties and permanent events across uploads. Values go
 * in as bound parameters.
 */
public final class EventsSchema {

    /**
     * Each constant has exactly one case in getStatementSql. A new constant added without a case
     * there reaches the default branch and throws.
     */
    public enum StatementKind {
        INSERT_TEMP_EVENT_STATEMENT,
        UPDATE_PERM_PROPERTY_STATEMENT,
        DELETE_PERM_PROPERTY_STATEMENT,
        DELETE_TEMP_EVENT_RANGE_STATEMENT,
        DELETE_TEMP_EVENT_STATEMENT,
        SELECT_PERM_EVENT_COUNT_STATEMENT,
        DELETE_PERM_EVENT_STATEMENT,
        SELECT_MAX_ID_STATEMENT,
        MARK_INTERVAL_END_STATEMENT,
        SELECT_TEMP_EVENT_COUNT_STATEMENT,
        INSERT_PERM_EVENT_STATEMENT,
    }

    static final String TEMP_TABLE = "temp_events";
    static final String PERM_TABLE = "perm_events";

    /**
     * The database fills id and interval_end itself. INSERT_TEMP_EVENT_STATEMENT leaves both out,
     * so each new row gets the next autoincrement id and interval_end 0 until
     * MARK_INTERVAL_END_STATEMENT sets it to 1.
     */
    static final String CREATE_TEMP_TABLE = "CREATE TABLE " + TEMP_TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, id_prefix TEXT, category TEXT NOT NULL, value TEXT, "
            + "sum INTEGER, max INTEGER, min INTEGER, timestamp INTEGER NOT NULL, count INTEGER NOT NULL, "
            + "flags INTEGER NOT NULL, id_suffix TEXT, interval_end INTEGER NOT NULL DEFAULT 0)";

    static final String CREATE_PERM_TABLE = "CREATE TABLE " + PERM_TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT NOT NULL, value TEXT, "
            + "timestamp INTEGER NOT NULL, flags INTEGER NOT NULL, id_prefix TEXT, id_suffix TEXT)";

    public static final String DELETE_ALL_PERM_EVENTS = "DELETE FROM " + PERM_TABLE;

    /**
     * This order fixes the position of each column in rows from selectTempEventsQuery: id first,
     * interval_end last. Reordering it moves the index of every column after the change.
     */
    private static final String TEMP_COLUMNS =
            "id, id_prefix, category, value, sum, max, min, timestamp, count, flags, id_suffix, interval_end";
    private static final String PERM_COLUMNS = "id, category, value, timestamp, flags, id_prefix, id_suffix";

    private EventsSchema() {
    }

    @NonNull
    public static String getStatementSql(@NonNull StatementKind kind) {
        switch (kind) {
            case INSERT_TEMP_EVENT_STATEMENT:
                return "INSERT INTO " + TEMP_TABLE + " (id_prefix, category, value, sum, max, min, timestamp, "
                        + "count, flags, id_suffix) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            case UPDATE_PERM_PROPERTY_STATEMENT:
                // The flags bit with value 2 marks a row as a property. This statement and
                // DELETE_PERM_PROPERTY_STATEMENT therefore touch only property rows of the
                // category, never other permanent events that share it.
                return "UPDATE " + PERM_TABLE + " SET value = ?, timestamp = ? WHERE category = ? AND (flags & 2) = 2";
            case DELETE_PERM_PROPERTY_STATEMENT:
                return "DELETE FROM " + PERM_TABLE + " WHERE category = ? AND (flags & 2) = 2";
            case DELETE_TEMP_EVENT_RANGE_STATEMENT:
                // BETWEEN includes both ends: binding 5 and 8 removes ids 5, 6, 7 and 8.
                return "DELETE FROM " + TEMP_TABLE + " WHERE id BETWEEN ? AND ?";
            case DELETE_TEMP_EVENT_STATEMENT:
                return "DELETE FROM " + TEMP_TABLE + " WHERE id = ?";
            case SELECT_PERM_EVENT_COUNT_STATEMENT:
                return "SELECT COUNT(*) FROM " + PERM_TABLE;
            case DELETE_PERM_EVENT_STATEMENT:
                // Removes the n oldest permanent events, where oldest means lowest id. With n = 3
                // and ids 4, 9, 12, 20, it deletes 4, 9 and 12.
                return "DELETE FROM " + PERM_TABLE + " WHERE id IN (SELECT id FROM " + PERM_TABLE
                        + " ORDER BY id LIMIT ?)";
            case SELECT_MAX_ID_STATEMENT:
                // IFNULL turns the NULL that MAX gives on an empty table into 0, so the result is
                // always a number.
                return "SELECT IFNULL(MAX(id), 0) FROM " + TEMP_TABLE;
            case MARK_INTERVAL_END_STATEMENT:
                return "UPDATE " + TEMP_TABLE + " SET interval_end = 1 WHERE id = ?";
            case SELECT_TEMP_EVENT_COUNT_STATEMENT:
                return "SELECT COUNT(*) FROM " + TEMP_TABLE;
            case INSERT_PERM_EVENT_STATEMENT:
                return "INSERT INTO " + PERM_TABLE + " (category, value, timestamp, flags, id_prefix, id_suffix) "
                        + "VALUES (?, ?, ?, ?, ?, ?)";
            default:
                throw new IllegalArgumentException("Unknown statement " + kind);
        }
    }

    /** The oldest temp events first, at most limit of them. */
    @NonNull
    public static String selectTempEventsQuery(int limit) {
        // The limit is written into the text instead of being bound. Math.max clamps a negative
        // value, so limit -1 becomes LIMIT 0 and returns no rows.
        return "SELECT " + TEMP_COLUMNS + " FROM " + TEMP_TABLE + " ORDER BY id LIMIT " + Math.max(0, limit);
    }

    @NonNull
    public static String selectAllPermEventsQuery() {
        return "SELECT " + PERM_COLUMNS + " FROM " + PERM_TABLE + " ORDER BY id";
    }

    /** Perm events of a category (and group key, when given); arguments from selectPermEventsArgs. */
    @NonNull
    public static String selectPermEventsQuery(@Nullable String idSuffix) {
        // A null idSuffix adds no filter, so rows with any suffix match, NULL included. The number
        // of placeholders matches the array that selectPermEventsArgs returns for the same
        // idSuffix.
        return "SELECT " + PERM_COLUMNS + " FROM " + PERM_TABLE + " WHERE category = ?"
                + (idSuffix == null ? "" : " AND id_suffix = ?") + " ORDER BY id";
    }

    @NonNull
    public static String[] selectPermEventsArgs(@NonNull String category, @Nullable String idSuffix) {
        return idSuffix == null ? new String[]{category} : new String[]{category, idSuffix};
    }
}
