package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * The insights over the last week.
 */
public class WeekSpanRangeController extends TimeSpanRangeController {

    @Override
    protected int getCalendarField() {
        return Calendar.WEEK_OF_YEAR;
    }
}
