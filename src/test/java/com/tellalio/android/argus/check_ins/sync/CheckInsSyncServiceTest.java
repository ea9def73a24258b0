/*
 * Drives CheckInsSyncService through CheckInsServiceRunner against the test backend that
 * BackendServerRule provides. Each intent carries an "ACTION TYPE" extra of INSERT, CLEAR SYNC
 * DATA or LOAD NEWER. Results are checked both in the local CheckInsDatabase and in the server
 * store's "checkins" collection. Every step starts an intent and then awaits it before asserting,
 * because await only covers work queued before the call.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.content.Intent;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.ActivityPriority;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckInsSyncServiceTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    /**
     * The runner creates its one service when the test instance is built, so every intent in a
     * test reaches the same service and its queue.
     */
    private final CheckInsServiceRunner mRunner = new CheckInsServiceRunner();

    @Test
    public void insertedCheckInIsUploadedClearedAndLoadedBackForTheSameAccount() throws Exception {
        Session session = mServer.signIn("ann@example.com");
        CheckIn water = new CheckIn("drink", "water");
        water.setValue(1);

        // A signed-in INSERT uploads right away: afterwards nothing of type "drink" is unsynced,
        // and the server holds exactly one check-in.
        mRunner.start(insert(water)).await();
        assertEquals(0, CheckInsServiceRunner.database().countUnsynced("drink"));
        assertEquals(1, mServer.getStore().collection("checkins").size());

        // CLEAR SYNC DATA empties only the local store; the server copy survives, which the later
        // load depends on.
        mRunner.start(new Intent().putExtra("ACTION TYPE", "CLEAR SYNC DATA")).await();
        assertTrue(CheckInsServiceRunner.database().queryCheckIns("drink", 0, Long.MAX_VALUE).isEmpty());

        // a fresh install: an empty store, signed in again to the same account
        SessionController.setDefaultSession(new Session(session.getUserId(),
                mServer.getStore().newToken(mServer.getStore().account("ann@example.com"))));
        // LOAD NEWER with the new token must bring the upload back with the same remote id and
        // value 1, and must give it a fresh local id.
        mRunner.start(new Intent().putExtra("ACTION TYPE", "LOAD NEWER")).await();
        List<CheckIn> loaded = CheckInsServiceRunner.database().queryCheckIns("drink", 0, Long.MAX_VALUE);
        assertEquals(1, loaded.size());
        assertEquals(water.getRemoteId(), loaded.get(0).getRemoteId());
        assertEquals(1, loaded.get(0).getValue(), 0);
        assertNotNull(loaded.get(0).getId());
    }

    @Test
    public void checkInsMadeSignedOutStayUnsyncedUntilTheNextSyncSignedIn() throws Exception {
        // With no session the insert stays local, so it counts as unsynced.
        mRunner.start(insert(new CheckIn("heartrate"))).await();
        assertEquals(1, CheckInsServiceRunner.database().countUnsynced("heartrate"));

        mServer.signIn("bob@example.com");
        // The first insert after signing in uploads the leftover check-in together with the new
        // one, so the count drops to 0 and the server holds 2.
        mRunner.start(insert(new CheckIn("heartrate"))).await();
        assertEquals(0, CheckInsServiceRunner.database().countUnsynced("heartrate"));
        assertEquals(2, mServer.getStore().collection("checkins").size());
    }

    @Test
    public void loadNewerReadsOnlyWhatTheServerWroteSinceTheLastLoad() throws Exception {
        mServer.signIn("cy@example.com");
        mRunner.start(insert(new CheckIn("heartrate"))).await();
        // This first load sets the point from which the next load reads; the clear then drops the
        // heartrate check-in locally.
        mRunner.start(new Intent().putExtra("ACTION TYPE", "LOAD NEWER")).await();
        CheckInsServiceRunner.database().clear();
        // another device of the same user uploads one
        API.getInstance().callRequest(new CheckInsRequest(Collections.singletonList(new CheckIn("food"))));

        // Only the food check-in, written after the first load, comes back; heartrate is not
        // re-read, so it stays absent after the clear.
        mRunner.start(new Intent().putExtra("ACTION TYPE", "LOAD NEWER")).await();
        assertEquals(1, CheckInsServiceRunner.database().queryCheckIns("food", 0, Long.MAX_VALUE).size());
        assertTrue(CheckInsServiceRunner.database().queryCheckIns("heartrate", 0, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void latestActivityPrioritiesListEachKindOnceMostRecentFirst() throws Exception {
        CheckIn[] checkIns = {new CheckIn("activity", "run"), new CheckIn("heartrate"), new CheckIn("activity", "run")};
        for (int i = 0; i < checkIns.length; i++) {
            // The timestamps become 0, 5000 and 2000 ms, so heartrate is newest and the second run
            // is newer than the first.
            checkIns[i].put("timestamp", 1000L * (i == 1 ? 5 : i));
        }
        // Inserts straight on the service, with no intent.
        mRunner.service.insert(checkIns);
        AtomicReference<Object> result = new AtomicReference<>();
        mRunner.service.queryForLatestActivityPrioritiesAsynchronously(result::set);
        // The callback fires later, so the main thread is polled until the result is set.
        BackendServerRule.waitForMainThread(() -> result.get() != null);

        List<String> kinds = new ArrayList<>();
        for (Object priority : (SortedSet<?>) result.get()) {
            kinds.add(((ActivityPriority) priority).getType() + "/" + ((ActivityPriority) priority).getSubtype());
        }
        // A null subtype prints as "null" through string concatenation; the two runs collapse into
        // one entry, which ranks after heartrate.
        assertEquals(Arrays.asList("heartrate/null", "activity/run"), kinds);
    }

    private static Intent insert(CheckIn checkIn) {
        return new Intent().putExtra("ACTION TYPE", "INSERT").putExtra("CHECK IN", checkIn);
    }
}
