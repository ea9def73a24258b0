/*
 * Opens MainActivity on page 1, the insights page, over heart-rate check-ins saved straight into
 * CheckInsDatabase. It checks the history list, the unsynced count, the empty view, the statistics
 * for the chosen range, and the ranges that need premium. store writes a check-in timestamped a
 * given number of milliseconds before now. openInsights waits for the pager's fragment view, then
 * runs the main looper 500 ms so loads posted there land. Tests wait on the main thread for the
 * value they expect, because the page fills its views asynchronously.
 */
package com.tellalio.android.argus.insights;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsServiceRunner;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.utils.IntentConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The insights page of the main screen: history, statistics and the ranges a user may open.
 */
@RunWith(RobolectricTestRunner.class)
public class InsightsPageTest {

    /**
     * One day in milliseconds, used to age stored check-ins.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void historyListsStoredCheckInsNewestFirstAndCountsUnsynced() throws Exception {
        // Saved straight into the database, so neither is uploaded and both count as unsynced.
        store(72, 2 * DAY, null);
        store(95, DAY, "after a run");
        View page = openInsights();
        ListView list = page.findViewById(R.id.list_view_check_ins);
        BackendServerRule.waitForMainThread(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        // The check-in from one day ago comes first; the note checkable is checked only for the
        // row that has a note.
        assertEquals("95 bpm", text(newest, R.id.text_view_title));
        assertTrue(((hell.views.Checkable) newest.findViewById(R.id.checkable_note)).isChecked());
        assertFalse(((hell.views.Checkable) list.getAdapter().getView(1, null, list).findViewById(R.id.checkable_note)).isChecked());
        assertEquals("2 measurements not synced yet", text(page, R.id.text_view_unsynced));
        // The empty view is hidden once rows exist.
        assertEquals(View.GONE, page.findViewById(R.id.empty_view_container).getVisibility());
    }

    @Test
    public void withoutCheckInsTheEmptyViewShowsItsMessage() throws Exception {
        View page = openInsights();
        // Waits until the empty view has inflated its message.
        BackendServerRule.waitForMainThread(() -> page.findViewById(R.id.clean_slate_message) != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_empty_insights_heartrate),
                text(page, R.id.clean_slate_message));
    }

    @Test
    public void statisticsAreAverageHighAndLowOfTheChosenRange() throws Exception {
        Session session = mServer.signIn("ann@example.com");
        mServer.markPaid("ann@example.com", false);
        new PremiumStatusHandler().checkUserStatus(session);
        // The premium status loads asynchronously, so the test waits until the profile reports
        // premium.
        BackendServerRule.waitForMainThread(() -> PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        store(60, DAY, null);
        store(100, 2 * DAY, null);
        store(200, 20 * DAY, null);
        View page = openInsights();
        // The default range includes the 1- and 2-day-old values but not the 20-day-old one: the
        // average of 60 and 100 is 80, the high is 100 and the low is 60.
        BackendServerRule.waitForMainThread(() -> "80 bpm".equals(statistic(page, 0)));
        assertEquals("100 bpm", statistic(page, 1));
        assertEquals("60 bpm", statistic(page, 2));

        // The month range adds the 20-day-old 200, which becomes the high; a premium user gets no
        // dialog.
        page.findViewById(R.id.toggle_month).performClick();
        BackendServerRule.waitForMainThread(() -> "200 bpm".equals(statistic(page, 1)));
        assertTrue(((ToggleButton) page.findViewById(R.id.toggle_month)).isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void longerRangesAreLockedForUnpaidUsersAndOfferTheUpgrade() throws Exception {
        mServer.signIn("bob@example.com");
        View page = openInsights();
        ToggleButton year = page.findViewById(R.id.toggle_year);
        // Locked ranges get the prefix character and a space in their label, and the week range
        // does not.
        assertTrue(year.getText().toString().startsWith("\u2605 "));
        assertFalse(((TextView) page.findViewById(R.id.toggle_week)).getText().toString().startsWith("\u2605"));

        year.performClick();
        // Clicking a locked range leaves it unchecked, keeps week checked and shows the upgrade
        // dialog.
        assertFalse(year.isChecked());
        assertTrue(((ToggleButton) page.findViewById(R.id.toggle_week)).isChecked());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work, then skips other starts until PremiumPurchaseActivity; if
        // it never starts, the loop reaches null and fails.
        ShadowLooper.idleMainLooper();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!PremiumPurchaseActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    private static void store(double bpm, long age, String note) throws Exception {
        CheckIn checkIn = new CheckIn("heartrate");
        checkIn.setValue(bpm);
        checkIn.put("timestamp", System.currentTimeMillis() - age);
        // A null note leaves the row's note checkable unchecked.
        checkIn.put("note", note);
        CheckInsServiceRunner.database().save(checkIn);
    }

    private static View openInsights() throws InterruptedException {
        // Page index 1 opens the insights page directly.
        Intent intent = new Intent().putExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BackendServerRule.waitForMainThread(() -> activity.viewPager.getAdapter() != null
                && ((MainScreenViewPager) activity.viewPager.getAdapter()).getItem(1).getView() != null);
        // Lets loads posted after the view exists run before the page is returned.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return ((MainScreenViewPager) activity.viewPager.getAdapter()).getItem(1).getView();
    }

    private static String statistic(View page, int index) {
        ViewGroup statistics = page.findViewById(R.id.statistics);
        // The statistics group's children are ordered average, high, low, as the range test reads
        // them.
        return text(statistics.getChildAt(index), R.id.text_view_statistic_value);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
