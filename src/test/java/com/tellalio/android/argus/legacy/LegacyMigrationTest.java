/*
 * Starts the app on top of a database laid out as the old app stored it, and checks the migration
 * that runs during startup. The custom application writes the key-value table, with an access
 * token and four queued measurements. It registers an error logger before calling super.onCreate,
 * so whatever the startup migration logs is captured. The test then reads the session token and
 * the error list, runs the service intents the migration started, and queries the stored
 * heart-rate check-ins.
 */
package com.tellalio.android.argus.legacy;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.TellalioApplication;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsServiceRunner;
import com.tellalio.android.argus.utils.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = LegacyMigrationTest.UpdatedApplication.class)
public class LegacyMigrationTest {
    /** The app started where the old Instant Heart Rate app left its database. */
    public static class UpdatedApplication extends TellalioApplication {
        /**
         * Static so the test can read the errors logged while the application was being created,
         * before any test code runs.
         */
        static final List<String> sErrors = new ArrayList<>();

        @Override
        public void onCreate() {
            Log.addLogger((level, tag, message, throwable) -> {
                // Error messages starting with "Not an error" are left out, so only real failures
                // are counted.
                if (level == android.util.Log.ERROR && !message.startsWith("Not an error")) {
                    sErrors.add(message);
                }
            });
            // The table must be on disk before super.onCreate, because the test expects it to have
            // been read by the time the app has started.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("LOCAL_STORAGE"), null);
            db.execSQL("CREATE TABLE LOCAL_STORAGE (key TEXT, value TEXT)");
            put(db, "com.tellalio.auth.access_token", "old-token");
            put(db, "queue.1", "{\"type\":\"heartrate\",\"value\":64,\"remoteid\":\"ihr-1\",\"timestamp\":1400000000000,"
                    + "\"note\":\"after the stairs #sport\"}");
            // Uses the type "hr" and a string value; the test expects it stored as a heart-rate
            // check-in with the value 81.
            put(db, "queue.2", "{\"type\":\"hr\",\"value\":\"81\",\"remoteid\":\"ihr-2\",\"timestamp\":1400000100000}");
            // Cut-off JSON: the one entry expected to log an error.
            put(db, "queue.3", "{\"type\":\"heartrate\",\"val");
            // Neither this entry nor the broken one becomes a check-in, and only the broken one
            // logs an error.
            put(db, "queue.4a", "{}");
            db.setVersion(3);
            db.close();
            super.onCreate();
        }

        private static void put(SQLiteDatabase db, String key, String value) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            db.insert("LOCAL_STORAGE", null, values);
        }
    }

    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void oldDatabaseBecomesHeartRateCheckInsAndTheSessionAtAppStart() throws Exception {
        assertEquals("old-token", SessionController.getDefaultSession().getAccessToken());
        // the broken entry, alone: the others were read
        assertEquals(1, UpdatedApplication.sErrors.size());
        assertTrue(UpdatedApplication.sErrors.get(0).contains("\"val"));

        // Running the started service intents is what writes the migrated check-ins to the
        // database.
        new CheckInsServiceRunner().runStartedIntents();
        List<CheckIn> stored = CheckInsServiceRunner.database().queryCheckIns("heartrate", 0, Long.MAX_VALUE);
        assertEquals(2, stored.size());
        // The entry with the later timestamp comes first, so the query returns the newest first.
        assertEquals("ihr-2", stored.get(0).getRemoteId());
        assertEquals(81, stored.get(0).getValue(), 0);
        assertEquals("ihr-1", stored.get(1).getRemoteId());
        assertEquals(1400000000000L, stored.get(1).getTimeStamp());
        // Only the start of the note is checked, because the hashtag is taken out of it.
        assertTrue(stored.get(1).getNote().startsWith("after the stairs"));
    }
}
