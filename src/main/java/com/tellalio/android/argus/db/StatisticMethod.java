package com.tellalio.android.argus.db;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * How a statistic combines the values of the check-ins in a range.
 */
public enum StatisticMethod {
    AVERAGE, MAX, MIN;

    /** The combined value; null when there are no values. */
    @Nullable
    public Double apply(List<Double> values) {
        if (values.isEmpty()) {
            return null;
        }
        double result = this == AVERAGE ? 0 : values.get(0);
        for (double value : values) {
            if (this == AVERAGE) {
                result += value;
            } else if (this == MAX) {
                result = Math.max(result, value);
            } else {
                result = Math.min(result, value);
            }
        }
        return this == AVERAGE ? result / values.size() : result;
    }
}
