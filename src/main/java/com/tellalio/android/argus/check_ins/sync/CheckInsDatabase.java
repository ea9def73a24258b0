package com.tellalio.android.argus.check_ins.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The local store of check-ins, one row per remote id with the check-in's JSON. A row without a
 * server id is not synced yet.
 */
public class CheckInsDatabase extends SQLiteOpenHelper {

    private static final String LOG_TAG = "CheckInsDatabase";
    private static final String TABLE = "checkins";
    private static CheckInsDatabase sInstance;

    private final ObjectMapper mMapper = ObjectMapperProvider.getSharedJsonInstance();
    private final Context mContext;

    private CheckInsDatabase(Context context) {
        super(context, "checkins.db", null, 1);
        mContext = context;
    }

    /** The store of the application that the context belongs to. */
    public static synchronized CheckInsDatabase getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new CheckInsDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (remoteid TEXT PRIMARY KEY, id TEXT, type TEXT, subtype TEXT, "
                + "timestamp INTEGER, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }

    /** Inserts the check-in, or replaces the stored one with its remote id. */
    public void save(CheckIn checkIn) throws IOException {
        ContentValues values = new ContentValues();
        values.put("remoteid", checkIn.getRemoteId());
        values.put("id", checkIn.getId());
        values.put("type", checkIn.getType());
        values.put("subtype", checkIn.getSubtype());
        values.put("timestamp", checkIn.getTimeStamp());
        values.put("json", mMapper.writeValueAsString(checkIn));
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored check-ins of a type with from <= timestamp < to, newest first. */
    public List<CheckIn> queryCheckIns(String type, long fromTimestamp, long toTimestamp) {
        return query("type = ? AND timestamp >= ? AND timestamp < ?",
                new String[]{type, String.valueOf(fromTimestamp), String.valueOf(toTimestamp)}, "timestamp DESC");
    }

    /** The stored check-in with this server id or remote id; null when there is none. */
    @Nullable
    public CheckIn queryCheckIn(String id) {
        List<CheckIn> checkIns = query("id = ? OR remoteid = ?", new String[]{id, id}, null);
        return checkIns.isEmpty() ? null : checkIns.get(0);
    }

    /** The check-ins not on the server yet, oldest first. */
    List<CheckIn> queryUnsynced() {
        return query("id IS NULL", null, "timestamp ASC");
    }

    /** How many check-ins of the type are not on the server yet. */
    public int countUnsynced(String type) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE id IS NULL AND type = ?", new String[]{type})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** One entry per type and subtype logged, the most recently logged first. */
    SortedSet<ActivityPriority> queryLatestActivityPriorities() {
        SortedSet<ActivityPriority> priorities = new TreeSet<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT type, subtype, MAX(timestamp) FROM " + TABLE + " GROUP BY type, subtype", null)) {
            while (cursor.moveToNext()) {
                priorities.add(new ActivityPriority(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return priorities;
    }

    void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private List<CheckIn> query(String selection, @Nullable String[] selectionArgs, String orderBy) {
        List<CheckIn> checkIns = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, selection, selectionArgs,
                null, null, orderBy)) {
            while (cursor.moveToNext()) {
                try {
                    checkIns.add(mMapper.readValue(cursor.getString(0), CheckIn.class));
                } catch (IOException e) {
                    Log.e(LOG_TAG, "A stored check-in could not be read", e);
                }
            }
        }
        return checkIns;
    }
}
