/*
 * Feeds single old measurement entries through MeasurementConverter and checks the check-in it
 * builds. One test covers how hashtags are moved out of the note into a tag list. The other covers
 * how the time-zone field comes from the default zone at the measurement's own instant.
 */
package com.tellalio.android.argus.legacy;

import com.tellalio.android.argus.api.model.CheckIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The tag and time-zone rules an old measurement goes through on its way to a check-in. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTagsAndZoneTest {
    /**
     * Saved so that the zone changes a test makes don't leak into later tests.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    /**
     * Builds a heart-rate entry, adding the note field only when one is given, and returns the
     * converted check-in.
     */
    private static CheckIn convert(long timestamp, String noteJson) {
        MeasurementConverter converter = new MeasurementConverter();
        converter.handle("{\"type\":\"heartrate\",\"value\":70,\"remoteid\":\"r\",\"timestamp\":" + timestamp
                + (noteJson == null ? "" : ",\"note\":" + noteJson) + "}");
        return converter.getCheckIn();
    }

    @Test
    public void hashTagsLeaveTheNoteOnceEachInTheOrderWritten() {
        // The tags are cut from the note and the doubled space collapses. The repeated #sport is
        // listed once, in the order the tags first appear.
        CheckIn checkIn = convert(0, "\"#Morning after the  stairs #sport, felt ok #sport\"");
        assertEquals("after the stairs, felt ok", checkIn.getNote());
        assertEquals(Arrays.asList("Morning", "sport"), checkIn.get("tags"));

        CheckIn noNote = convert(0, null);
        assertNull(noNote.getNote());
        // A missing note still gives an empty tag list rather than null.
        assertEquals(Collections.emptyList(), noNote.get("tags"));
    }

    @Test
    public void theZoneIsTheOffsetInHoursAtTheMeasurementsOwnTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Ljubljana"));
        assertEquals(1.0, ((Number) convert(1387000000000L, null).get("timezone")).doubleValue(), 0);   // December
        // The same zone gives different offsets in winter and summer, so the offset is taken at
        // the measurement's time and not at the current time.
        assertEquals(2.0, ((Number) convert(1403000000000L, null).get("timezone")).doubleValue(), 0);   // June
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Half-hour offsets are kept as fractions of an hour.
        assertEquals(5.5, ((Number) convert(1403000000000L, null).get("timezone")).doubleValue(), 0);
    }
}
