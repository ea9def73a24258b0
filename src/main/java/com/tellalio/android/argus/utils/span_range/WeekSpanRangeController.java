package com.tellalio.android.argus.utils.span_range;

/**
 * The insights over one week.
 */
public class WeekSpanRangeController extends TimeSpanRangeController {
}
