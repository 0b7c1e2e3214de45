/*
 * Creates both event tables on first open. On a version change it drops both tables and creates
 * them again, so every stored event is lost on upgrade.
 */
package ru.pelraro.libnotify.storage.eventsdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

/**
 * Opens (and makes) the event store, collected_events.db.
 */
public final class EventSqlQueries extends SQLiteOpenHelper {

    static final String DB_NAME = "collected_events.db";
    /**
     * Raising this number makes the next open run onUpgrade.
     */
    private static final int VERSION = 1;

    EventSqlQueries(@NonNull Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EventsSchema.CREATE_TEMP_TABLE);
        db.execSQL(EventsSchema.CREATE_PERM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the upgrade from failing when a table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + EventsSchema.TEMP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + EventsSchema.PERM_TABLE);
        onCreate(db);
    }
}
