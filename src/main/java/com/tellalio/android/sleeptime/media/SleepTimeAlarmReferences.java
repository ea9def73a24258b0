package com.tellalio.android.sleeptime.media;

import com.tellalio.android.argus.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The alarm sounds: their titles, as the profile stores the chosen one, and their raw resources.
 */
public class SleepTimeAlarmReferences {
    public static final List<String> TITLES_LIST = Collections.unmodifiableList(Arrays.asList(
            "Sunrise", "Birdsong", "Chimes"));

    private static final int[] SOUNDS = {R.raw.alarm_sunrise, R.raw.alarm_birdsong, R.raw.alarm_chimes};

    /** The sound of this title; the first one for a title not in the list. */
    public static int getSoundResource(String title) {
        return SOUNDS[Math.max(0, TITLES_LIST.indexOf(title))];
    }
}
