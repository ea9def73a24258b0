/*
 * Plays workouts in WorkoutPlayerActivity with time advanced by whole seconds on the paused main
 * looper. setUp installs a media info provider that records every data source the player asks
 * about, in request order, and gives each one a length of 300 ms. open builds the activity with a
 * program name, or with null for the fitness test. run advances the clock, and text and click read
 * and press views by id. The expected labels depend on the seconds of run passed so far in each
 * test, so changing one step moves all the later ones.
 */
package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player as a person sees it, with Robolectric's scheduler as the clock and its media player
 * shadow as the device: every sound and video lasts 300 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutPlayerActivityTest {

    /**
     * Appended by the media info provider each time a source is looked up; the tests check either
     * the whole list or the part added after a marker.
     */
    private final List<DataSource> mPlayed = new ArrayList<>();
    private WorkoutPlayerActivity mActivity;

    @Before
    public void setUp() {
        // MediaInfo(300, 0) gives a 300 ms length and no preparation delay, so each clip finishes
        // well within a one-second step.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mPlayed.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    @Test
    public void playsTheProgramWithSetsRepsAndRests() {
        open("Birth Of A New You");
        // One second in, the get-ready rest shows; at 12 s the first exercise of the first set has
        // begun.
        run(1);
        assertEquals("Get ready", text(R.id.workout_rest_title));
        run(11);
        assertEquals("Jumping jacks", text(R.id.workout_exercise_name));
        assertEquals("Exercise 1 of 3", text(R.id.workout_exercise_count));
        assertEquals("Set 1 of 2", text(R.id.workout_set_label));
        // Four more seconds must move the rep count away from "0 / 15", which shows reps advance
        // with time.
        run(4);
        String reps = text(R.id.workout_rep_label);
        String time = text(R.id.workout_time);
        assertNotEquals("0 / 15", reps);

        // Twenty seconds while paused must leave the rep count and time unchanged, which shows
        // that pausing stops the player's clock.
        click(R.id.workout_pause_button);
        run(20);
        assertEquals(reps, text(R.id.workout_rep_label));
        assertEquals(time, text(R.id.workout_time));
        click(R.id.workout_resume_button);

        // Thirty seconds after resuming the rest between sets shows, and the second set starts 32
        // s later.
        run(30);
        assertEquals("Rest", text(R.id.workout_rest_title));
        run(32);
        assertEquals("Set 2 of 2", text(R.id.workout_set_label));
        // Only membership is checked, so the countdown voice can come in any order.
        assertTrue(mPlayed.containsAll(Arrays.asList(sound(R.raw.number_3), sound(R.raw.number_2),
                sound(R.raw.number_1), sound(R.raw.voice_go))));
        // Only sources played from here on count towards the squat video check.
        int before = mPlayed.size();
        run(36);
        // The rest after the last set shows and loads the next exercise.
        assertEquals("Next: Squats", text(R.id.workout_next_exercise));
        assertTrue(mPlayed.subList(before, mPlayed.size()).contains(video("video_squat")));

        // Six hundred seconds is enough to finish the program; ten more seconds must leave both
        // time fields unchanged, so the clock stops at the finish.
        run(600);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.workout_finish_layout).getVisibility());
        String total = text(R.id.workout_total_time);
        run(10);
        assertEquals(total, text(R.id.workout_total_time));
        assertEquals(total, text(R.id.workout_time));
    }

    @Test
    public void quitDialogStaysOrLeaves() {
        open("Look Great Naked");
        click(R.id.workout_quit_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; run(1) lets the dismissal run before it is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(1);
        assertFalse(dialog.isShowing());
        assertFalse(mActivity.isFinishing());

        // Back shows the same quit dialog, and its positive button finishes the activity.
        mActivity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void fitnessTestPlaysItsExercisesOneAfterAnother() {
        open(null);
        // At 13 s the fitness test is in its first exercise; each further 61 s moves on by one
        // exercise.
        run(13);
        assertEquals("Fitness test", text(R.id.workout_title));
        assertEquals("Push-ups", text(R.id.workout_exercise_name));
        run(61);
        assertEquals("Squats", text(R.id.workout_exercise_name));
        run(61);
        assertEquals("Crunches", text(R.id.workout_exercise_name));
        assertEquals("Exercise 3 of 3", text(R.id.workout_exercise_count));
        run(61);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.workout_finish_layout).getVisibility());
        // Three exercises of a minute each, counted by the fitness test's clock.
        assertTrue(text(R.id.workout_total_time).startsWith("03:0"));
    }

    /**
     * A null name is still put as an extra and reads back as null, which the player takes as the
     * fitness test.
     */
    private void open(String programName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkoutPlayerActivity.class)
                .putExtra(WorkoutPlayerActivity.EXTRA_PROGRAM_NAME, programName);
        mActivity = Robolectric.buildActivity(WorkoutPlayerActivity.class, intent).setup().get();
    }

    private void run(int seconds) {
        // idleFor runs every task that falls due within that time, in order, and moves the clock
        // forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private static DataSource sound(int id) {
        // Sounds are addressed by numeric raw id under the app package, so the expected source
        // must match the URI form the player used.
        return DataSource.toDataSource("android.resource://com.tellalio.android.argus/" + id);
    }

    /**
     * Videos are addressed by raw resource name rather than by id, so they need the context form
     * of toDataSource.
     */
    private static DataSource video(String name) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.tellalio.android.argus/raw/" + name));
    }
}
