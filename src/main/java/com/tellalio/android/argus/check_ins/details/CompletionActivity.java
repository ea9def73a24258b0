/*
 * Adds one check-in of a given type and subtype. The save button builds a CheckIn from the typed
 * value and note, hands it to CheckInsSyncService as an "INSERT" and closes the screen.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The add screen of a check-in: its value (not for status and food) and a note; saving stores it
 * through the sync service.
 */
public class CompletionActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SUBTYPE = "subtype";

    /**
     * The screen is started from the application context, so callers need no activity at hand.
     */
    public static void startAndCreateCheckIn(String type, @Nullable String subtype) {
        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, CompletionActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SUBTYPE, subtype);
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        String subtype = getIntent().getStringExtra(EXTRA_SUBTYPE);
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
        ((TextView) findViewById(R.id.completion_title)).setText(activityDefinition != null ? activityDefinition.getName() : type);

        EditText valueView = findViewById(R.id.completion_value);
        EditText noteView = findViewById(R.id.completion_note);
        // These types take no number, so their check-ins are saved without a value.
        if ("status".equals(type) || "food".equals(type)) {
            valueView.setVisibility(View.GONE);
        }
        findViewById(R.id.completion_save).setOnClickListener(v -> {
            CheckIn checkIn = new CheckIn(type, subtype);
            if (!TextUtils.isEmpty(valueView.getText())) {
                // The text is parsed as a double, so "72" becomes 72.0. Text that is not a number
                // throws NumberFormatException inside the click handler.
                checkIn.setValue(Double.parseDouble(valueView.getText().toString()));
            }
            if (!TextUtils.isEmpty(noteView.getText())) {
                checkIn.put("note", noteView.getText().toString());
            }
            Intent syncServiceIntent = new Intent(this, CheckInsSyncService.class);
            // These are the same extra keys and "INSERT" action that
            // HeartRateMeasurementController sends for a new check-in.
            syncServiceIntent.putExtra("ACTION TYPE", "INSERT");
            syncServiceIntent.putExtra("CHECK IN", checkIn);
            startService(syncServiceIntent);
            // The screen finishes at once; storing and syncing go on in the service after it is
            // gone.
            finish();
        });
    }
}
