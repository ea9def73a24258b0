/*
 * Tests the measure page held as page 0 of MainActivity's pager, against a BackendServerRule
 * server. measure feeds the page's camera NV21 frames whose red channel pulses at a chosen rate,
 * advancing the main looper 50 ms per frame until the page releases the camera. The tests then
 * read the shown rate, the signal message and the stored check-in. They also cover the sections
 * opened by activity results, the article list loaded from the server, a failed article request,
 * and PulseSignal's quality and rate rules applied to built signals and beat times.
 */
package com.tellalio.android.instantheartrate;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.BackendServerRule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsServiceRunner;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.instantheartrate.blog.BlogFragment;
import com.tellalio.android.instantheartrate.blog.BlogPresenter;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment.PulseSignal;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The measure page as MainActivity holds it, and the beat-detection rules. */
@RunWith(RobolectricTestRunner.class)
public class InstantHeartRateFragmentTest {

    /**
     * Fifty milliseconds per frame gives 20 frames a second; it is both the sample step in signal
     * and the looper step in measure.
     */
    private static final long FRAME_MS = 50;

    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void pulsingFramesGiveTheHeartRateWhichIsStoredAndNoPulseGivesAMessage() throws Exception {
        // Sign-in and the camera permission are set before MainActivity is built, so the page can
        // open the camera and store its result.
        mServer.signIn("ann@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        InstantHeartRateFragment page = measurePage(startMainScreen());
        TextView status = page.mainViewGroup.findViewById(R.id.ihr_status);

        // A swing of 3 around 200 must be read as 72 bpm with a good signal; the status text is
        // the failure message.
        measure(page, 72, 3);
        assertEquals(status.getText().toString(), "72 bpm", ((TextView) page.mainViewGroup.findViewById(R.id.ihr_bpm)).getText().toString());
        assertEquals(page.getString(R.string.measure_good_signal), status.getText().toString());
        // Runs the check-in service starts recorded so far and queries every heart-rate check-in
        // from time 0 onwards; exactly one must exist.
        List<CheckIn> stored = new CheckInsServiceRunner().runStartedIntents().database().queryCheckIns("heartrate", 0, Long.MAX_VALUE);
        assertEquals(1, stored.size());
        // The stored value may differ from 72 by up to 1.
        assertEquals(72, stored.get(0).getValue(), 1);

        // With zero amplitude the red value is flat, so there is no pulse: the page shows the
        // weak-signal message and no service start is left to run.
        measure(page, 72, 0);
        assertEquals(page.getString(R.string.measure_weak_signal), status.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void results101To105ShowTheDetailSections() throws Exception {
        MainActivity activity = startMainScreen();
        View measurePage = measurePage(activity).mainViewGroup;
        int[] sections = {R.id.ihr_hydration_details, R.id.ihr_steps_details, R.id.ihr_azb_alert};
        for (int i = 0; i < sections.length; i++) {
            assertEquals(View.GONE, measurePage.findViewById(sections[i]).getVisibility());
            // For i = 0, 1, 2 the result codes are 101, 103 and 105, each opening one section in
            // the order of sections. Request code 0 and null data are passed by reflection on the
            // activity's onActivityResult.
            ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 101 + 2 * i), ClassParameter.from(Intent.class, null));
            assertEquals(View.VISIBLE, measurePage.findViewById(sections[i]).getVisibility());
        }
    }

    @Test
    public void theArticlesSectionListsTheServersArticlesAndLocksAllButTheFirst() throws Exception {
        for (int i = 1; i <= 2; i++) {
            // Stores articles a1 and a2, each with a thumbnail on the server, a permalink
            // "/blog/a" plus its number, and one tag.
            mServer.getStore().collection("articles").put("a" + i, new ObjectMapper().readTree("{\"title\": \"Article " + i
                    + "\", \"thumbnailImage\": \"" + API.getServerAddress() + "/a.png\", \"permalinks\": [\"/blog/a" + i + "\"], \"tags\": [\"Heart Health\"]}"));
        }
        InstantHeartRateFragment page = measurePage(startMainScreen());
        RecyclerView articles = page.mainViewGroup.findViewById(R.id.fragment_blog_rv_panel);
        // The adapter is set after the request completes, so the test waits for it on the main
        // thread before reading items.
        BackendServerRule.waitForMainThread(() -> articles.getAdapter() != null);
        // Measure and layout make the RecyclerView bind view holders; a 1000 by 1000 area holds
        // both items, so neither holder lookup returns null.
        articles.measure(0, 0);
        articles.layout(0, 0, 1000, 1000);
        assertEquals(2, articles.getAdapter().getItemCount());
        View free = articles.findViewHolderForAdapterPosition(0).itemView;
        View locked = articles.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Article 1", ((TextView) free.findViewById(R.id.item_blog_title)).getText().toString());
        assertEquals(View.GONE, free.findViewById(R.id.item_blog_premium).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.item_blog_premium).getVisibility());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing earlier starts means each getNextStartedActivity below returns the activity
        // started by the click just before it.
        app.clearNextStartedActivities();
        free.performClick();
        // The first article opens its permalink on the home address in the "address" extra, the
        // second opens premium purchase, and "show more" opens the blog address.
        assertEquals(Uri.parse(BuildConfig.TELLALIO_HOME + "/blog/a1"), app.getNextStartedActivity().getParcelableExtra("address"));
        locked.performClick();
        assertEquals(PremiumPurchaseActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        page.mainViewGroup.findViewById(R.id.fragment_blog_show_more).performClick();
        assertEquals(Uri.parse(BuildConfig.BLOG_ADDRESS), app.getNextStartedActivity().getParcelableExtra("address"));

        // the menu's "hide" item
        BlogFragment blog = (BlogFragment) page.getChildFragmentManager().getFragments().get(0);
        ((BlogPresenter) ReflectionHelpers.getField(blog, "presenter")).onHideMenu();
        // Hiding must both hide the section's root view and store the section as not visible.
        assertEquals(View.GONE, page.mainViewGroup.findViewById(R.id.fragment_blog_root).getVisibility());
        assertFalse(IhrSharedPreferencesHelper.isBlogSectionVisible(page.getContext()));
    }

    @Test
    public void aFailedArticlesRequestLeavesTheAppRunning() throws Exception {
        mServer.getStore().collection("articles").put("a1", null); // the server answers 500
        List<Throwable> crashes = new ArrayList<>();
        // The new-thread scheduler is swapped for trampoline so the request runs on the test
        // thread, where any error that escapes lands in crashes; finally restores both the handler
        // and RxJava's plugins.
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RecyclerView articles = measurePage(startMainScreen()).mainViewGroup.findViewById(R.id.fragment_blog_rv_panel);
            // The adapter stays null because no articles arrived, and crashes must stay empty.
            assertNull(articles.getAdapter());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void anIrregularPulseHasLowQualityAndItsOutliersLeaveTheRate() {
        // A jitter of 0.45 lets each period vary by up to 45 percent, and quality must then fall
        // below 3.
        assertTrue(PulseSignal.quality(signal(60, 3, 0.45).findBeats()) < 3);
        // two of twelve beats late: still readable, at the rate of the regular ones
        long[] beats = {0, 1000, 2000, 3000, 4600, 5000, 6000, 7000, 8000, 9600, 10000, 11000};
        // The ten 1000 ms intervals outnumber the 1600 ms and 400 ms outliers, so quality is 3 and
        // the rate is 60000 / 1000 = 60.
        assertEquals(3, PulseSignal.quality(beats));
        assertEquals(60, PulseSignal.heartRate(beats));
        // With only four beats, quality is 0.
        assertEquals(0, PulseSignal.quality(Arrays.copyOf(beats, 4)));
    }

    /** 15 s of 20 frames a second: red around 150 pulsing at bpm, each period varied by jitter. */
    private static PulseSignal signal(int bpm, double amplitude, double jitter) {
        // A fixed seed makes the jittered periods, and therefore the assertions on them,
        // repeatable.
        Random random = new Random(1);
        PulseSignal signal = new PulseSignal();
        double phase = 0;
        // The period is milliseconds per beat; at 60 bpm it is 1000 ms.
        double period = 60000.0 / bpm;
        for (long t = 0; t <= 15000; t += FRAME_MS) {
            signal.add(t, 150 + amplitude * Math.sin(phase));
            // Each frame adds 2π·50/period to the phase; at 1000 ms that is about 0.314 rad, so a
            // beat spans 20 frames.
            phase += 2 * Math.PI * FRAME_MS / period;
            if (phase > 2 * Math.PI) {
                phase -= 2 * Math.PI;
                // A new period is drawn only when a cycle completes, uniformly between (1 −
                // jitter) and (1 + jitter) times the base period.
                period = 60000.0 / bpm * (1 + jitter * (2 * random.nextDouble() - 1));
            }
        }
        return signal;
    }

    /**
     * Taps Measure and feeds the shadow camera NV21 frames (20 a second) whose red pulses at bpm, until it is done
     * (the start, AppStart, measures with it too).
     */
    public static void measure(InstantHeartRateFragment page, int bpm, double amplitude) {
        // The click opens page.mCamera; the loop ends only once the page sets mCamera back to
        // null.
        page.mainViewGroup.findViewById(R.id.ihr_measure).performClick();
        Camera camera = page.mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        // An NV21 frame is a luma plane of one byte per pixel followed by interleaved V and U
        // bytes filling half as many again.
        byte[] frame = new byte[pixels * 3 / 2];
        Arrays.fill(frame, 0, pixels, (byte) 100);
        while (page.mCamera != null) {
            long t = SystemClock.elapsedRealtime();
            // The chroma plane is reset to 200 each frame, then every even offset (V, the red
            // difference in NV21) gets the pulse.
            Arrays.fill(frame, pixels, frame.length, (byte) 200);
            for (int i = pixels; i < frame.length; i += 2) {
                // t comes from SystemClock, which the looper advances by 50 ms per frame, so the
                // sine completes bpm cycles per 60000 ms of it.
                frame[i] = (byte) Math.round(200 + amplitude * Math.sin(2 * Math.PI * t * bpm / 60000));
            }
            shadowOf(camera).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static MainActivity startMainScreen() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The pager's adapter is set asynchronously; after it appears, 500 ms more of the looper
        // lets the pages finish starting.
        BackendServerRule.waitForMainThread(() -> activity.viewPager.getAdapter() != null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static InstantHeartRateFragment measurePage(MainActivity activity) {
        // Page 0 of MainScreenViewPager is taken to be the measure page.
        return (InstantHeartRateFragment) ((MainScreenViewPager) activity.viewPager.getAdapter()).getItem(0);
    }
}
