/*
 * Chooses which add screen to open for one activity and then closes itself. It shows its own
 * layout only when the user has to pick between logging and recording, and every path calls
 * finish() so that going back from the add screen skips it.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.IntentConstants;

/**
 * Picks the add screen of the activity given as extra "ACTIVITY DEFINITION": heart rate is
 * measured on the main screen; a fitness activity is logged or recorded (extra "TAB": "LOG" or
 * "RECORD", else the user chooses); any other is logged.
 */
public class UserActivityResolverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: if it is missing, the getType() call below throws
        // NullPointerException.
        ActivityDefinition activityDefinition = getIntent().getParcelableExtra("ACTIVITY DEFINITION");
        String tab = getIntent().getStringExtra("TAB");

        if ("heartrate".equals(activityDefinition.getType())) {
            Intent intent = new Intent(this, MainActivity.class);
            // Opens the main screen's pager at page 0.
            intent.putExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, 0);
            startActivity(intent);
            finish();
        } else if ("RECORD".equals(tab)) {
            record(activityDefinition);
        } else if ("LOG".equals(tab) || activityDefinition.getAndroidGroup() != ActivityDefinition.Group.FITNESS) {
            log(activityDefinition);
        } else {
            // Only a fitness activity with no tab or an unknown tab reaches this branch. This is
            // the one path that stays open and waits for a tap.
            setContentView(R.layout.activity_user_activity_resolver);
            ((TextView) findViewById(R.id.resolver_title)).setText(activityDefinition.getName());
            findViewById(R.id.resolver_log).setOnClickListener(v -> log(activityDefinition));
            findViewById(R.id.resolver_record).setOnClickListener(v -> record(activityDefinition));
        }
    }

    private void log(ActivityDefinition activityDefinition) {
        CompletionActivity.startAndCreateCheckIn(activityDefinition.getType(), activityDefinition.getSubtype());
        finish();
    }

    private void record(ActivityDefinition activityDefinition) {
        Intent intent = new Intent(this, MotionProcessorActivity.class);
        intent.putExtra("ACTIVITY DEFINITION", activityDefinition);
        startActivity(intent);
        finish();
    }
}
