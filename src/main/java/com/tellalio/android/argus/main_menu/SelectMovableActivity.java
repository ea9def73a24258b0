/*
 * Lists the fitness activity definitions from ActivityDefinitionsProvider, sorted by priority,
 * under the move header. A tap starts the add check-in flow for the tapped definition and closes
 * this picker.
 */
package com.tellalio.android.argus.main_menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The second picker of SelectActivity's move button: the fitness activities, by priority; choosing
 * one opens its add screen.
 */
public class SelectMovableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_movable);

        List<ActivityDefinition> movableActivities = new ArrayList<>();
        for (ActivityDefinition activityDefinition : ActivityDefinitionsProvider.getInstance().getActivities()) {
            // Definitions from every other group are left out.
            if (activityDefinition.getAndroidGroup() == ActivityDefinition.Group.FITNESS) {
                movableActivities.add(activityDefinition);
            }
        }
        // Lowest priority value first, so priorities 3, 1, 2 are shown as 1, 2, 3.
        Collections.sort(movableActivities, new ActivityDefinitionByPriorityComparator());

        ActivityDefinitionViewGroup viewGroup = findViewById(R.id.select_movable_view_group);
        viewGroup.setHeaderText(getString(R.string.select_activity_move));
        viewGroup.insertDataIntoLayout(movableActivities, view -> {
            // The tapped view's tag is read as its activity definition.
            ParseDeepLinkActivity.launchAddCheckInActivity(this, (ActivityDefinition) view.getTag());
            // Finishing removes the picker from the back stack, so going back from the add screen
            // skips it.
            finish();
        });
    }
}
