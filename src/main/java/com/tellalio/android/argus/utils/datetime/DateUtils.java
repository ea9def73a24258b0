package com.tellalio.android.argus.utils.datetime;

import com.tellalio.android.argus.api.model.ICheckIn;

import org.joda.time.DateTimeZone;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates of check-ins and files.
 */
public class DateUtils {
    /** The offset of this device's time zone from UTC at the given moment, in hours (as check-ins keep it). */
    public static double getTimezoneOffset(long timestampMs) {
        return TimeZone.getDefault().getOffset(timestampMs) / (double) TimeUnit.HOURS.toMillis(1);
    }

    /**
     * The time zone the check-in was logged in, from its offset in hours; this device's zone when
     * it has none.
     */
    public static TimeZone establishTimeZone(ICheckIn checkIn) {
        Object hours = checkIn.get("timezone");
        if (!(hours instanceof Number)) {
            return TimeZone.getDefault();
        }
        int offsetMs = (int) Math.round(((Number) hours).doubleValue() * TimeUnit.HOURS.toMillis(1));
        return new SimpleTimeZone(offsetMs, "GMT");
    }

    /**
     * The number of the day (days since 1970-01-01) that the moment falls on in the given zone;
     * null is this device's zone.
     */
    public static long countTimestampInDaysFromTimestampInMilliseconds(long timestampMs, DateTimeZone zone) {
        DateTimeZone dateTimeZone = zone != null ? zone : DateTimeZone.forTimeZone(TimeZone.getDefault());
        return Math.floorDiv(timestampMs + dateTimeZone.getOffset(timestampMs), TimeUnit.DAYS.toMillis(1));
    }
}
