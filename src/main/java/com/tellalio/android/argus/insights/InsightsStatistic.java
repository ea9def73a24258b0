package com.tellalio.android.argus.insights;

import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;

import java.io.Serializable;
import java.util.List;

/**
 * One statistic of the insights page: its title, how it is computed, from which field, and how
 * its value is shown.
 */
public class InsightsStatistic implements Serializable {

    public final String title;
    public final StatisticMethod method;
    public final StatisticType type;
    public final String field;
    public final HeartRateFormatter formatter;

    public InsightsStatistic(String title, StatisticMethod method, StatisticType type, String field, HeartRateFormatter formatter) {
        this.title = title;
        this.method = method;
        this.type = type;
        this.field = field;
        this.formatter = formatter;
    }

    /** The formatted statistic over the check-ins; null when none of them has a value. */
    @Nullable
    public CharSequence compute(List<? extends ICheckIn> checkIns) {
        Double value = method.apply(type.values(checkIns, field));
        return value == null ? null : formatter.format(value, null);
    }
}
