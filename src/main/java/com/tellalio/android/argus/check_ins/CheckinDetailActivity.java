/*
 * Shows one check-in's title, value, date and note. start() packs the kind, the id and an optional
 * CheckIn into the intent. onCreate names the screen from the matching activity definition and
 * takes the passed check-in, falling back to the local check-in database by id.
 */
package com.tellalio.android.argus.check_ins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Shows one check-in: the given one, else the stored one with the given id.
 */
public class CheckinDetailActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SUBTYPE = "subtype";
    private static final String EXTRA_CHECK_IN_ID = "checkInId";
    private static final String EXTRA_CHECK_IN = "checkIn";

    /**
     * checkIn may be null, and then the screen looks the check-in up by checkInId, so the id must
     * be usable whenever no check-in is passed. startBundle is handed to
     * ContextUtils.startActivity together with the intent.
     */
    public static void start(Context context, String type, @Nullable String subtype, String checkInId,
                             @Nullable CheckIn checkIn, @Nullable Bundle startBundle) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SUBTYPE, subtype);
        intent.putExtra(EXTRA_CHECK_IN_ID, checkInId);
        intent.putExtra(EXTRA_CHECK_IN, checkIn);
        ContextUtils.startActivity(context, intent, startBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_detail);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // When the app's definitions have no entry for this type and subtype, the raw type string
        // becomes the title instead.
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance()
                .getActivityForType(type, getIntent().getStringExtra(EXTRA_SUBTYPE));
        ((TextView) findViewById(R.id.checkin_detail_title)).setText(activityDefinition != null ? activityDefinition.getName() : type);

        // The passed check-in is preferred, so one that is not in the database can still be shown.
        // The database query runs only when none was passed.
        CheckIn checkIn = (CheckIn) getIntent().getSerializableExtra(EXTRA_CHECK_IN);
        if (checkIn == null) {
            checkIn = CheckInsDatabase.getInstance(this).queryCheckIn(getIntent().getStringExtra(EXTRA_CHECK_IN_ID));
        }
        TextView details = findViewById(R.id.checkin_detail_text);
        // Neither source had the check-in, so a not-found message replaces the details.
        if (checkIn == null) {
            details.setText(R.string.checkin_detail_not_found);
        } else {
            // Only "heartrate" check-ins go through HeartRateFormatter. Every other type shows its
            // value as plain String.valueOf text.
            CharSequence value = "heartrate".equals(checkIn.getType())
                    ? new HeartRateFormatter().format(checkIn.getValue(), checkIn) : String.valueOf(checkIn.getValue());
            // A missing note is passed as "" so the formatted text does not print "null" in its
            // place.
            details.setText(getString(R.string.checkin_detail_text, value,
                    DateUtils.formatDateTime(this, checkIn.getTimeStamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                    checkIn.getNote() != null ? checkIn.getNote() : ""));
        }
    }
}
