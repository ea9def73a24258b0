package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * The insights over the last year.
 */
public class YearSpanRangeController extends TimeSpanRangeController {

    @Override
    protected int getCalendarField() {
        return Calendar.YEAR;
    }
}
