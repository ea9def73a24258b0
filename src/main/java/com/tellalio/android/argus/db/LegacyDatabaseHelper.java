package com.tellalio.android.argus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.android.argus.utils.Log;

import java.io.File;

/**
 * Base of the helpers that take over the database of an older app: opening it at the current
 * version runs the subclass's onUpgrade, which converts its contents.
 */
public abstract class LegacyDatabaseHelper extends SQLiteOpenHelper {

    private final Context mLegacyContext;

    public LegacyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mLegacyContext = context;
    }

    public abstract String getLegacyDatabaseName();

    protected abstract void deleteLegacyDatabase(File legacyDatabaseFile);

    /**
     * Only when the legacy database file is there: opens it, so an old one is upgraded (converted),
     * then hands the file to {@link #deleteLegacyDatabase(File)}. Called at app start.
     */
    public void migrateIfPresent() {
        File legacyDatabaseFile = mLegacyContext.getDatabasePath(getLegacyDatabaseName());
        if (!legacyDatabaseFile.exists()) {
            return;
        }
        try {
            getWritableDatabase();
        } catch (RuntimeException e) {
            Log.e(getClass().getSimpleName(), "Legacy database could not be opened", e);
        } finally {
            close();
        }
        deleteLegacyDatabase(legacyDatabaseFile);
    }
}
