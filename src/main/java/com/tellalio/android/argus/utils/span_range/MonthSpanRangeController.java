package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * The insights over the last month.
 */
public class MonthSpanRangeController extends TimeSpanRangeController {

    @Override
    protected int getCalendarField() {
        return Calendar.MONTH;
    }
}
