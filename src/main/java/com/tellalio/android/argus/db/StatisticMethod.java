package com.tellalio.android.argus.db;

/**
 * How a statistic combines the values of the check-ins in a range.
 */
public enum StatisticMethod {
    AVERAGE, MAX, MIN
}
