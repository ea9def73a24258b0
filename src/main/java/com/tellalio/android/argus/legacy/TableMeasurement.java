/*
 * Defines the schema of the legacy sleep measurement table and reads its rows.
 * getMeasurementsCursor queries every column, newest created first. populateMeasurement copies one
 * cursor row into a Measurement by column position. Statements that add the alarm and status
 * columns, a delete of all rows and a close helper are also kept here.
 */
package com.tellalio.android.argus.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Main measurements table
 */
class TableMeasurement {

	public static final String TABLE_NAME = "TellalioSleepTimeMeasurements";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_TIMEZONE = "timezone"; //offset in ms
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_PRIVACY = "privacy";
	public static final String COLUMN_USER_ID = "user_id";

	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_START = "start"; //start time
	public static final String COLUMN_QUALITY = "quality";

	public static final String COLUMN_REPORT = "sleep_report"; //report data points as JSON

	public static final String COLUMN_RAW_PATH = "raw_path"; //name of file to read back raw data
	public static final String COLUMN_SLEEP_TIME = "sleep_time"; //sleep duration in ms

    public static final String COLUMN_RISE_TIME = "rise_time"; //ui time end
    public static final String COLUMN_ALARM_SET = "alarm_set"; //alarm set
    public static final String COLUMN_ALARM_RING = "alarm_ring"; //first alarm ring
    public static final String COLUMN_SNOOZE_CNT = "snooze_count"; //snooze count

    public static final String COLUMN_STATUS = "status";

	/**
	 * This column order fixes the positions populateMeasurement reads: 0 _id, 2 timezone, 3
	 * created, 6 note, 7 start, 8 quality, 9 sleep_report and 11 sleep_time. Positions 12 to 15
	 * are rise_time, alarm_set, alarm_ring and snooze_count.
	 */
	public static final String TABLE_CREATE =
            "create table " + TABLE_NAME + "(" +
            COLUMN_ID 			+ " integer primary key autoincrement, " +
            COLUMN_TIMESTAMP	+ " integer, " +
            COLUMN_TIMEZONE 	+ " integer, " +
            COLUMN_CREATED 		+ " integer, " +
            COLUMN_PRIVACY 		+ " integer, " +
            COLUMN_USER_ID 		+ " integer, " +


            COLUMN_NOTE 		+ " text, " +
            COLUMN_START 		+ " integer, " +
            COLUMN_QUALITY 		+ " integer, " +
            COLUMN_REPORT 		+ " text, " +

            COLUMN_RAW_PATH 	+ " text, " +
            COLUMN_SLEEP_TIME	+ " integer, " +

            COLUMN_RISE_TIME 	+ " integer, " +
            COLUMN_ALARM_SET 	+ " integer, " +
            COLUMN_ALARM_RING 	+ " integer, " +
            COLUMN_SNOOZE_CNT 	+ " integer, " +

            COLUMN_STATUS 	    + " integer" +
            ");";

    /**
     * Adds the rise, alarm and snooze columns to a table created without them.
     */
    public static final String[] TABLE_ALTER_2 = new String[] {
            "alter table " + TABLE_NAME + " add column " + COLUMN_RISE_TIME + " integer; ",
            "alter table " + TABLE_NAME + " add column " + COLUMN_ALARM_SET + " integer; ",
            "alter table " + TABLE_NAME + " add column " + COLUMN_ALARM_RING + " integer; ",
            "alter table " + TABLE_NAME + " add column " + COLUMN_SNOOZE_CNT + " integer; "
    };

    /**
     * Adds the status column.
     */
    public static final String[] TABLE_ALTER_3 = new String[] {
            "alter table " + TABLE_NAME + " add column " + COLUMN_STATUS + " integer;"
    };

    public static Cursor getMeasurementsCursor(SQLiteDatabase db)
    {
        return getCursor(db);
    }

    private static Cursor getCursor(SQLiteDatabase db)
    {
        Cursor cursor = null;

        try
        {
            // A null column list selects every column, so positions follow the table's stored
            // column order.
            cursor = db.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COLUMN_CREATED + " DESC"
            );

        }
        catch (Exception e)
        {
            // A query failure, such as a missing table, is printed and null is returned.
            // handleSleepRecords treats null as having no records.
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Does nothing when either argument is null. Otherwise it reads only the current row, so the
     * caller moves the cursor first. Inserting or reordering columns shifts every index below.
     */
    public static void populateMeasurement(Cursor c, Measurement m) {
        if (c == null || m == null)
            return;

        m.setId(c.getInt(0));
        m.setTimezone(c.getLong(2));
        m.setDateCreated(c.getLong(3));
        m.setQuality(c.getInt(8));
        m.setStart(c.getLong(7));
        m.setSleepTime(c.getLong(11));
        m.setNote(c.getString(6));
        m.setReport(c.getString(9));

        m.setRiseTime(c.getLong(12));
        m.setAlarmSet(c.getLong(13));
        m.setAlarmRing(c.getLong(14));
        m.setSnoozeCount(c.getInt(15));
    }

    public static void deleteAll(SQLiteDatabase db) {
        // A null where clause and null arguments delete every row.
        db.delete(
                TABLE_NAME,
                null,
                null
        );
    }



    /**
     * Closes only an open database, and prints any exception instead of throwing it.
     */
    private static void closeDb(SQLiteDatabase db)
    {
        try {
            if (db != null && db.isOpen())
            {
                db.close();
                db.releaseReference();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
