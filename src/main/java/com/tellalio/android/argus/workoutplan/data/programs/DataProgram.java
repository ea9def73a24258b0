package com.tellalio.android.argus.workoutplan.data.programs;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A workout program as res/raw/workout_programs.json ships it: its exercises in the order they are
 * played. The fitness test is the program marked fitnessTest.
 */
public class DataProgram {

    public String programName;
    public boolean fitnessTest;
    public ArrayList<Exercise> exercises;

    /**
     * One exercise: its video (a raw resource name), sets of reps with a rest after each set, or,
     * in the fitness test, the seconds it lasts.
     */
    public static class Exercise {
        public String name;
        public String video;
        public int sets;
        public int reps;
        public int rest;
        public int seconds;
    }

    /**
     * Reads every program, the fitness test included, from the data file.
     */
    public static ArrayList<DataProgram> loadAll(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.workout_programs)) {
            return ObjectMapperProvider.getSharedJsonInstance().readValue(in, new TypeReference<ArrayList<DataProgram>>() { });
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable workout programs", e);
        }
    }

    /**
     * The program with the given name, or the fitness test when name is null.
     */
    public static DataProgram find(Context context, String name) {
        for (DataProgram program : loadAll(context)) {
            if (name == null ? program.fitnessTest : name.equals(program.programName)) {
                return program;
            }
        }
        return null;
    }
}
