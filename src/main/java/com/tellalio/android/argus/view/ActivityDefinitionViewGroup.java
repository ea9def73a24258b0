/*
 * Builds a vertical list whose first child is a header, inflated once in the constructor.
 * insertDataIntoLayout rebuilds the rest of the list. It adds one text row per activity
 * definition, coloured with its icon colour, tagged with the definition and wired to the shared
 * click listener.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.List;

/**
 * A header and one row per activity definition; each row carries its definition as tag.
 */
public class ActivityDefinitionViewGroup extends LinearLayout {

    private final TextView mHeader;

    public ActivityDefinitionViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = (TextView) LayoutInflater.from(context).inflate(R.layout.activity_definition_header, this, false);
        addView(mHeader);
    }

    public void setHeaderText(CharSequence text) {
        mHeader.setText(text);
        mHeader.setVisibility(VISIBLE);
    }

    public void insertDataIntoLayout(List<ActivityDefinition> activityDefinitions, View.OnClickListener onClickListener) {
        // Keeps child 0, the header, and drops all earlier rows, so repeated calls replace the
        // rows rather than append. With only the header present the count is 0 and nothing is
        // removed.
        removeViews(1, getChildCount() - 1);
        for (ActivityDefinition activityDefinition : activityDefinitions) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.activity_definition_item, this, false);
            item.setText(activityDefinition.getName());
            item.setTextColor(activityDefinition.getIconColor());
            item.setTag(activityDefinition);
            item.setOnClickListener(onClickListener);
            addView(item);
        }
    }
}
