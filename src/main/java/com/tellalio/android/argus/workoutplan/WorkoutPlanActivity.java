package com.tellalio.android.argus.workoutplan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Lists the workout programs; choosing one opens the player for it.
 */
public class WorkoutPlanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
