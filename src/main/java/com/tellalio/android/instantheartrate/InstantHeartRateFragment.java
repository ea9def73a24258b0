package com.tellalio.android.instantheartrate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tellalio.android.argus.R;

/**
 * The measure page: the heart rate from the camera.
 */
public class InstantHeartRateFragment extends Fragment {

    /** The beat times of the last measurement, in ms from its start; null before one. */
    public long[] hb;
    public MainViewGroup mainViewGroup;

    public static Fragment newInstance() {
        return new InstantHeartRateFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainViewGroup = (MainViewGroup) inflater.inflate(R.layout.fragment_instant_heart_rate, container, false);
        return mainViewGroup;
    }

    /** The page became the pager's current page. */
    public void onNavigatedTo() {
    }

    /** Another page became the pager's current page. */
    public void onNavigatedAway() {
    }

    /** The measure page's views, with the detail sections other screens ask to show. */
    public static class MainViewGroup extends FrameLayout {

        public MainViewGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void showHydrationDetails() {
        }

        public void showStepsDetails() {
        }

        public void showAZBAlterMsg() {
        }
    }
}
