/*
 * Writes one night into the old sleep table, runs the legacy migration and checks the sleep report
 * check-in it sends. The test builds the old database by hand and clears the services started at
 * app start. It then calls migrateIfPresent and reads the first started service intent, whose
 * extras carry the action type and the check-in.
 */
package com.tellalio.android.argus.legacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The old app's sleep records become sleep report check-ins when its database is migrated.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacySleepRecordsTest {
    /**
     * Milliseconds in a minute, the unit of the time columns below.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long START = 1500000000000L;

    @Test
    public void oldSleepRecordsBecomeSleepReportCheckInsWithTheirPhases() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("LOCAL_STORAGE"), null);
        old.execSQL("create table LOCAL_STORAGE (key text, value text)");
        old.execSQL(TableMeasurement.TABLE_CREATE);
        // a night of eight hours: restless in its third hour, moving a little in the fourth and fifth
        StringBuilder report = new StringBuilder("[");
        // There are 36 samples five minutes apart, from minute 120 to minute 295. The first 12,
        // with value 3, cover minutes 120 to 175, which is the third hour. The remaining 24, with
        // value 1.5, cover minutes 180 to 295, the fourth and fifth hours.
        for (int i = 0; i < 36; i++) {
            report.append(i > 0 ? "," : "").append("{\"timestamp\":").append(START + (120 + 5 * i) * MINUTE)
                    .append(",\"value\":").append(i < 12 ? 3 : 1.5).append('}');
        }
        ContentValues night = new ContentValues();
        night.put(TableMeasurement.COLUMN_ID, 7);
        // 3600000 milliseconds is an offset of one hour.
        night.put(TableMeasurement.COLUMN_TIMEZONE, 3600000);
        night.put(TableMeasurement.COLUMN_CREATED, START + 480 * MINUTE);
        night.put(TableMeasurement.COLUMN_NOTE, "slept well");
        night.put(TableMeasurement.COLUMN_START, START);
        night.put(TableMeasurement.COLUMN_REPORT, report.append(']').toString());
        // Eight hours asleep, ending at the rise time.
        night.put(TableMeasurement.COLUMN_SLEEP_TIME, 480 * MINUTE);
        night.put(TableMeasurement.COLUMN_RISE_TIME, START + 480 * MINUTE);
        night.put(TableMeasurement.COLUMN_SNOOZE_CNT, 2);
        old.insert(TableMeasurement.TABLE_NAME, null, night);
        old.setVersion(1);
        old.close();

        shadowOf(app).clearStartedServices(); // the app's start started the step counting
        new LegacyInstantHeartRateDatabaseHelper(app).migrateIfPresent();

        // The migration hands the check-in to a service as an INSERT intent, so the test reads it
        // from the started-service queue.
        Intent insert = shadowOf(app).getNextStartedService();
        assertEquals("INSERT", insert.getStringExtra("ACTION TYPE"));
        CheckIn checkIn = (CheckIn) insert.getSerializableExtra("CHECK IN");
        assertEquals("sleepreport", checkIn.getType());
        // The remote id is the device-specific prefix followed by the old row's id, 7.
        assertEquals(APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "_legacy_id_7", checkIn.getRemoteId());
        assertEquals("slept well", checkIn.getNote());
        // 87.5 matches seven of the eight hours not marked awake, as a percentage.
        assertEquals(87.5, checkIn.getValue(), 1e-3);
        Map<?, ?> sleepReport = (Map<?, ?>) checkIn.get("sleepreport");
        // Durations are in seconds. The five hours without samples count as deep sleep, the two
        // hours at 1.5 as light sleep and the hour at 3 as awake.
        assertEquals(5 * 3600L, ((Number) sleepReport.get("deepDuration")).longValue());
        assertEquals(2 * 3600L, ((Number) sleepReport.get("lightDuration")).longValue());
        assertEquals(3600L, ((Number) sleepReport.get("awakeDuration")).longValue());
        assertEquals(2, ((Number) sleepReport.get("snoozeCount")).intValue());
    }
}
