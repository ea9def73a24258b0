package com.tellalio.android.argus.utils.span_range;

/**
 * The insights over one year.
 */
public class YearSpanRangeController extends TimeSpanRangeController {
}
