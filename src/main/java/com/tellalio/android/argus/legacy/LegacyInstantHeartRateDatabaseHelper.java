/*
 * Opens the legacy local storage database and migrates its contents when it is upgraded. Each
 * key/value row of the table named after the database is passed to the converters. The rows of the
 * sleep measurement table are then added, and the cached check-ins are written out and
 * synchronized in one final flush. A new database gets only the sleep measurement table. Instead
 * of deleting the old database file, deleteLegacyDatabase logs at error level the file's path and
 * whether it exists.
 */
package com.tellalio.android.argus.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.utils.Log;

import java.io.File;

/**
 * Database helper for the legacy Instant Heart Rate local storage.
 */
public class LegacyInstantHeartRateDatabaseHelper extends LegacyDatabaseHelper
{
    private static final int DB_VERSION = 2801;
    public static final String LEGACY_DB_NAME = "LOCAL_STORAGE" ;

    /**
     * Kept so that each upgrade can build converters, which need a context when they flush.
     */
    private final Context mContext;

    public LegacyInstantHeartRateDatabaseHelper(Context context)
    {
        super(context, LEGACY_DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(TableMeasurement.TABLE_CREATE);
    }

    @Override
    public String getLegacyDatabaseName()
    {
        return LEGACY_DB_NAME;
    }

    @Override
    protected void deleteLegacyDatabase(File legacyDatabaseFile)
    {
        String legacyDatabaseAbsPath = legacyDatabaseFile != null ? legacyDatabaseFile.getAbsolutePath() : "null";
        boolean wouldBeDeleted = legacyDatabaseFile != null && legacyDatabaseFile.exists();
        String msg = "Not an error, marked as sever for better visibility. Legacy database %s (exists = %s) would normally be deleted at this point";
        msg = String.format(msg, legacyDatabaseAbsPath, wouldBeDeleted);
        Log.e(getClass().getSimpleName(), msg);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Cursor c  = null;
        LegacyValueConverters converters = new LegacyValueConverters(mContext);

        try
        {
            // The key/value table has the same name as the database, so the database name is also
            // used as the table name.
            final String TABLE_NAME = getLegacyDatabaseName();
            final String SQL_QUERY = "SELECT * FROM " + TABLE_NAME;

            // Legacy storage is a key/value table; every entry is handed to the converters
            c = db.rawQuery(SQL_QUERY, null);
            while(c.moveToNext())
            {
                final String KEY_STRING = "key";
                final String key = c.getString(c.getColumnIndex(KEY_STRING));

                final String VALUE_STRING = "value";
                final String value = c.getString(c.getColumnIndex(VALUE_STRING));

                converters.handle(key, value);
            }
        }
        catch (Throwable t)
        {
            // A failure while reading rows is only logged. Entries handled before it stay cached
            // and are still flushed below.
            Log.e("LegacyDbUpgrade", "Legacy db upgrade failed!", t);
        }
        finally
        {
            // This runs whether or not the key/value pass failed. The cursor is closed first, then
            // the sleep records are added and the flush follows in either case.
            if(c != null)
            {
                c.close();
            }
            // Legacy sleep records sit in their own table of the same database.
            converters.handleSleepRecords(TableMeasurement.getMeasurementsCursor(db));
            converters.flush();
        }
    }
}
