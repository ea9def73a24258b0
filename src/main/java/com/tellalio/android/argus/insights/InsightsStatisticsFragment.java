package com.tellalio.android.argus.insights;

import android.support.v4.app.Fragment;

/**
 * The statistics part of the insights page, over the chosen time span range.
 */
public class InsightsStatisticsFragment extends Fragment {
}
