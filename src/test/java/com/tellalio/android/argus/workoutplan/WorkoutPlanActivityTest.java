/*
 * Checks the workout program list and the images its programs map to. The list must show eight
 * programs. Clicking one must start WorkoutPlayerActivity with that program's name as an extra,
 * and the fitness test button must start it with no name. Every program that is not a fitness test
 * must have banner and card URLs on the same image host.
 */
package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPlanActivityTest {

    @Test
    public void listsTheProgramsAndOpensThePlayerForTheChosenOne() {
        WorkoutPlanActivity activity = Robolectric.buildActivity(WorkoutPlanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.workout_programs);
        // Eight programs must come from the app's bundled program data.
        assertEquals(8, list.getAdapter().getCount());

        // The click uses position 1 and id 1, so the name in the extra must be that of the
        // adapter's item 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((DataProgram) list.getAdapter().getItem(1)).programName,
                intent.getStringExtra(WorkoutPlayerActivity.EXTRA_PROGRAM_NAME));

        activity.findViewById(R.id.workout_fitness_test_button).performClick();
        // The fitness test is started with no program name, which is how WorkoutPlayerActivityTest
        // opens it.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra(WorkoutPlayerActivity.EXTRA_PROGRAM_NAME));
    }

    @Test
    public void everyProgramsBannerAndCardMapToTheResizableImage() {
        for (DataProgram program : DataProgram.loadAll(RuntimeEnvironment.getApplication())) {
            // Fitness-test programs are skipped, so only regular programs must have banner and
            // card images.
            if (!program.fitnessTest) {
                String banner = ProgramImageHandler.createProgramPhotoUrl(program);
                String card = ProgramImageHandler.createProgramPhotoUrl(ProgramImageHandler.getProgramFileNameCard(program));
                // The URL is the failure message, so a failing program shows which address it got.
                assertTrue(banner, banner.startsWith("http://lh3.googleusercontent.com/"));
                assertTrue(card, card.startsWith("http://lh3.googleusercontent.com/"));
            }
        }
    }
}
