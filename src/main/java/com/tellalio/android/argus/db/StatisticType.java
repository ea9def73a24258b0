package com.tellalio.android.argus.db;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.ArrayList;
import java.util.List;

/**
 * What a statistic is computed from.
 */
public enum StatisticType {
    /** The number in a field of each check-in; check-ins without a number there are left out. */
    VALUE;

    public List<Double> values(List<? extends ICheckIn> checkIns, String field) {
        List<Double> values = new ArrayList<>();
        for (ICheckIn checkIn : checkIns) {
            Object value = checkIn.get(field);
            if (value instanceof Number) {
                values.add(((Number) value).doubleValue());
            }
        }
        return values;
    }
}
