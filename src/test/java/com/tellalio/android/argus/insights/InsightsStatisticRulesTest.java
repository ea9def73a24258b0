/*
 * Checks how insight statistics combine check-in values and where month and year ranges begin. The
 * average statistic gets check-ins with and without a value and its formatted result is compared
 * as text. MAX and MIN are applied to bare lists, and the span range controllers' getStart is
 * compared with calendar arithmetic at month-end and leap-day edges.
 */
package com.tellalio.android.argus.insights;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The statistics rules: how values are combined, which check-ins count, and where a range starts.
 */
@RunWith(RobolectricTestRunner.class)
public class InsightsStatisticRulesTest {

    @Test
    public void averageIsRoundedOnlyWhenShownAndCheckInsWithoutTheFieldAreLeftOut() {
        CheckIn noValue = new CheckIn("heartrate");
        InsightsStatistic average = new InsightsStatistic("Average", StatisticMethod.AVERAGE, StatisticType.VALUE, "value", new HeartRateFormatter());
        // The values 70, 71 and 71.4 average to 70.8, which only the formatted text rounds to 71.
        // The check-in without a value is skipped; counted as zero it would pull the average down
        // to about 53.
        assertEquals("71 bpm", average.compute(Arrays.asList(heartRate(70), noValue, heartRate(71), heartRate(71.4))).toString());
        // When no check-in carries the field, the statistic yields null instead of a value.
        assertNull(average.compute(Arrays.asList(noValue)));
        // All-negative inputs show that MAX and MIN take the extremes of the list itself and do
        // not start from zero.
        assertEquals(-1.0, StatisticMethod.MAX.apply(Arrays.asList(-3.0, -1.0, -2.0)), 0);
        assertEquals(-3.0, StatisticMethod.MIN.apply(Arrays.asList(-1.0, -3.0, -2.0)), 0);
    }

    @Test
    public void rangesStartOneCalendarMonthOrYearBeforeTheirEnd() {
        long end = new GregorianCalendar(2024, Calendar.MARCH, 31, 12, 0).getTimeInMillis();
        // A month-end day that the previous month lacks clamps to that month's last day, keeping
        // the time of day.
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 12, 0).getTimeInMillis(), new MonthSpanRangeController().getStart(end));
        long leapDay = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 12, 0).getTimeInMillis();
        // Going back a year from a leap day lands on the last day of that month in the non-leap
        // year.
        assertEquals(new GregorianCalendar(2023, Calendar.FEBRUARY, 28, 12, 0).getTimeInMillis(), new YearSpanRangeController().getStart(leapDay));
    }

    private static CheckIn heartRate(double bpm) {
        CheckIn checkIn = new CheckIn("heartrate");
        checkIn.setValue(bpm);
        return checkIn;
    }
}
