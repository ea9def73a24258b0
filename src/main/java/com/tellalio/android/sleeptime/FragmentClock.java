package com.tellalio.android.sleeptime;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.tellalio.android.argus.R;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;

import java.util.Calendar;

/**
 * The alarm clock of the sleep-time settings: pick the wake-up time and start the night. Its host
 * holds the user profile whose alarm settings the night uses.
 */
public class FragmentClock extends Fragment {
    private TimePicker mTimePicker;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_clock, container, false);
        mTimePicker = view.findViewById(R.id.clock_time_picker);
        view.findViewById(R.id.clock_start).setOnClickListener(button ->
                new DefaultOnFragmentClockStartClickHandler().onFragmentClockStartClick(getActivity(), this,
                        getNextAlarmTimeEpoch(), ((SleepTimeSettingsActivity) getActivity()).getUserProfile()));
        return view;
    }

    /** The next time the picked hour and minute come: today, or tomorrow when it has passed. */
    private long getNextAlarmTimeEpoch() {
        final Calendar now = Calendar.getInstance();
        final Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        alarm.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        if (!alarm.after(now)) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTimeInMillis();
    }
}
