/*
 * Renders heart-rate check-ins into one list row and checks its time text. The stored hour offset
 * is applied when present, and the device zone is used when the offset is null.
 */
package com.tellalio.android.argus.main_menu;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.insights.CheckInListViewBinder.CheckInViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** A heart-rate row shows the time of day where the measurement was taken. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTimeZoneTest {
    /**
     * Kept so that the zone this test sets can be put back afterwards.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    @Test
    public void rowsShowTheClockOfTheCheckInsOwnZoneOrElseTheDevices() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Fixes the language of the month name for the text comparison.
        Locale.setDefault(Locale.US);
        HeartRateCheckInListViewBinder binder = new HeartRateCheckInListViewBinder();
        // A themed inflater is needed for the row's layout; the row is created without a parent.
        CheckInViewHolder row = binder.createView(LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), null);
        TextView time = row.rootView.findViewById(R.id.text_view_description);

        CheckIn inIndia = new CheckIn("heartrate");
        inIndia.put("timestamp", 1400000000000L);   // 13 May 2014, 16:53 UTC
        inIndia.put("timezone", 5.5);
        binder.renderView(inIndia, row);
        // 16:53 UTC shifted by 5.5 hours gives 22:23.
        assertEquals("13 May 2014, 22:23", time.getText().toString());

        CheckIn noZone = new CheckIn("heartrate");
        noZone.put("timestamp", 1400000000000L);
        noZone.put("timezone", null);
        // The same row is rendered again and its text overwritten. With a null zone the device
        // zone, UTC, applies, so the time stays at 16:53.
        binder.renderView(noZone, row);
        assertEquals("13 May 2014, 16:53", time.getText().toString());
    }
}
