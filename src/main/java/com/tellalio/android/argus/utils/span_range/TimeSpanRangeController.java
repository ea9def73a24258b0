package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * A time span range the insights can show (week, month, year): the span that ends now.
 */
public abstract class TimeSpanRangeController {

    /** The {@link Calendar} field the span is one of. */
    protected abstract int getCalendarField();

    /** Epoch ms of the start of the span that ends at the given time. */
    public long getStart(long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(end);
        calendar.add(getCalendarField(), -1);
        return calendar.getTimeInMillis();
    }
}
