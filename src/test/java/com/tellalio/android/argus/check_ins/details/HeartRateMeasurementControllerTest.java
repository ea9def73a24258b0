/*
 * Checks that a 72 bpm measurement for a signed-in user reaches the completion listener with
 * showRater true. After the check-in service's started intents run, the measurement must be stored
 * once in the check-in database, with the same remote id, the value, the user id and a local id.
 */
package com.tellalio.android.argus.check_ins.details;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.check_ins.sync.CheckInsServiceRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HeartRateMeasurementControllerTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void measurementEndsAsAStoredSyncedHeartRateCheckIn() throws Exception {
        Session session = mServer.signIn("dee@example.com");
        HeartRateMeasurementController controller = new HeartRateMeasurementController(
                RuntimeEnvironment.getApplication(), null, new long[]{1000, 1830, 2660});
        AtomicReference<CheckIn> completed = new AtomicReference<>();
        controller.completeListener = (showRater, checkIn) -> {
            assertEquals(true, showRater);
            completed.set(checkIn);
        };

        controller.handleHeartRateMeasurement(72, true);
        // Runs the intents the check-in service was started with, so the stored check-in can be
        // queried next.
        new CheckInsServiceRunner().runStartedIntents();

        // The query spans all times from 0 to Long.MAX_VALUE, so a size of one means the
        // measurement was stored exactly once.
        List<CheckIn> stored = CheckInsServiceRunner.database().queryCheckIns("heartrate", 0, Long.MAX_VALUE);
        assertEquals(1, stored.size());
        assertEquals(completed.get().getRemoteId(), stored.get(0).getRemoteId());
        assertEquals(72, stored.get(0).getValue(), 0);
        assertEquals(session.getUserId(), stored.get(0).get("user_id"));
        assertNotNull(stored.get(0).getId());
    }
}
