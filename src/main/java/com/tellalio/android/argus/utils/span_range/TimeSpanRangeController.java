package com.tellalio.android.argus.utils.span_range;

/**
 * A time span range the insights can show (week, month, year).
 */
public abstract class TimeSpanRangeController {
}
