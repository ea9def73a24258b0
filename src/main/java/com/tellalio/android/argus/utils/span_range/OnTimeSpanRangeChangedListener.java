/*
 * Callbacks for switching the insights between time span ranges. One asks whether a switch to a
 * controller is allowed, one reports the switch, and one prepares a checkable toggle view for a
 * controller. The controller may be null in each.
 */
package com.tellalio.android.argus.utils.span_range;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.insights.InsightsStatisticsFragment;

import hell.views.Checkable;

/**
 * Decides whether the insights may switch to a time span range, and labels the range toggles.
 */
public interface OnTimeSpanRangeChangedListener {

    boolean shouldChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment sourceFragment, @Nullable TimeSpanRangeController timeSpanRangeController);

    void onChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment sourceFragment, @Nullable TimeSpanRangeController timeSpanRangeController);

    void setupTimeSpanRangeViewForController(Activity activity, InsightsStatisticsFragment sourceFragment, @Nullable TimeSpanRangeController timeSpanRangeController, Checkable view);
}
