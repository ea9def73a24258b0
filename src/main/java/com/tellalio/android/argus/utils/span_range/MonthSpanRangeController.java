package com.tellalio.android.argus.utils.span_range;

/**
 * The insights over one month.
 */
public class MonthSpanRangeController extends TimeSpanRangeController {
}
