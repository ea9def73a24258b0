/*
 * Builds the program chooser from the programs that are not fitness tests, so the fitness test is
 * reachable only through its own button. One filtered list backs both the adapter's rows and the
 * item clicks, so a row's position always names the program it shows.
 */
package com.tellalio.android.argus.workoutplan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;

import java.util.ArrayList;

/**
 * Lists the workout programs with their images; choosing one, or the fitness test, opens the player
 * for it.
 */
public class WorkoutPlanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_plan);
        setTitle(R.string.workout_plans_title);

        // Order is kept from loadAll; a program marked as a fitness test is dropped here.
        final ArrayList<DataProgram> programs = new ArrayList<>();
        for (DataProgram program : DataProgram.loadAll(this)) {
            if (!program.fitnessTest) {
                programs.add(program);
            }
        }
        ListView list = findViewById(R.id.workout_programs);
        list.setAdapter(new ArrayAdapter<DataProgram>(this, R.layout.item_workout_program, programs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; a new one is inflated unattached, since the
                // ListView adds it itself.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_workout_program, parent, false);
                DataProgram program = getItem(position);
                ((TextView) row.findViewById(R.id.workout_program_name)).setText(program.programName);
                Picasso.with(WorkoutPlanActivity.this).load(ProgramImageHandler.createProgramPhotoUrl(program))
                        .into((ImageView) row.findViewById(R.id.workout_program_image));
                return row;
            }
        });
        // Position indexes the same filtered list the adapter draws from.
        list.setOnItemClickListener((parent, view, position, id) ->
                WorkoutPlayerActivity.start(this, programs.get(position).programName));
        // A null name makes the player fall back to the fitness test.
        findViewById(R.id.workout_fitness_test_button).setOnClickListener(view -> WorkoutPlayerActivity.start(this, null));
    }
}
