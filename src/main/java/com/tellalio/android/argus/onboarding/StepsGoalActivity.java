/*
 * Hosts the steps-goal setting fragment under a toolbar titled with the steps_goal string. Callers
 * pass an activity type and subtype through start; these travel as intent extras and are handed to
 * StepsGoalSettingFragment.newInstance in onCreate. The finish text opens the Google Fit sync
 * screen, and the toolbar back arrow closes this one.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class StepsGoalActivity extends BaseCommonActivity {

    @BindView(R.id.finishText)
    protected TextView finishText;

    @BindView(R.id.finishLayout)
    protected LinearLayout finishLayout;

    StepsGoalSettingFragment mGoalSettingFragment;

    /**
     * Extra keys shared by both start overloads and onCreate; the values may be null, as the
     * subtype is when LevelsSetup starts this screen.
     */
    private final static String ACTIVITY_TYPE_EXTRA_KEY = "ACTIVITY_TYPE_EXTRA_KEY";

    private final static String ACTIVITY_SUBTYPE_EXTRA_KEY = "ACTIVITY_SUBTYPE_EXTRA_KEY";
    /**
     * BuildConfig Apps names
     */
    private final static String APP_CM = "CM";

    public static void start(Context context, String type, String subtype)
    {
        Intent intent = new Intent(context, StepsGoalActivity.class);
        intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type);
        intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument start, plus a boolean extra under the
     * CaloriesManager.OPENED_FROM_IHR key.
     */
    public static void start(Context context, String type, String subtype, boolean openedFromIHR) {
        Intent intent = new Intent(context, StepsGoalActivity.class);
        intent.putExtra(ACTIVITY_TYPE_EXTRA_KEY, type);
        intent.putExtra(ACTIVITY_SUBTYPE_EXTRA_KEY, subtype);
        intent.putExtra(CaloriesManager.OPENED_FROM_IHR, openedFromIHR);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ("ihr".equalsIgnoreCase(APP_CM)){
            setTheme(R.style.CaloriesMama);
        } else {
            setTheme(R.style.InstantHeartRate);
            setupFullscreen();
        }

        // Inflated after setTheme so the theme's attributes apply to the layout.
        setContentView(R.layout.activity_steps_goal);

        ButterKnife.bind(this);

        if ("ihr".equalsIgnoreCase(APP_CM)){
            Globals.changeDrawableBackground(finishLayout, this, R.color.calories_color);
            ColorUtils.setStatusBarColor(this,  ContextCompat.getColor(this, R.color.calories_color), ContextCompat.getColor(this, R.color.calories_color));
        } else {
            Globals.changeDrawableBackground(finishLayout, this, R.color.white);
        }

        // Starts GoogleFitSyncActivity without finishing, so Back from there returns to this
        // screen.
        finishText.setOnClickListener(view -> {
            Intent i = new Intent(StepsGoalActivity.this, GoogleFitSyncActivity.class);
            startActivity(i);
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // getStringExtra returns null when an extra is absent, and that null is passed on to the
        // fragment as is.
        String activityType = getIntent().getStringExtra(ACTIVITY_TYPE_EXTRA_KEY);
        String activitySubtype = getIntent().getStringExtra(ACTIVITY_SUBTYPE_EXTRA_KEY);
        TextView tv = findViewById(R.id.activity_with_fragment_toolbar_textview);
        tv.setText(R.string.steps_goal);
        initBackArrow();

        // A fresh fragment is created on every onCreate; after recreation, replace swaps out the
        // fragment the manager restored, so that fragment's state is dropped.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, at
        // the cost of the transaction not being kept in saved state.
        mGoalSettingFragment = StepsGoalSettingFragment.newInstance(activityType, activitySubtype);
        fragmentTransaction.replace(R.id.activity_with_fragment_container, mGoalSettingFragment);
        fragmentTransaction.commitAllowingStateLoss();


    }

    private void initBackArrow() {
        CenteredCustomFontView toolbarBackArrow = findViewById(R.id.toolbar_back_arrow);
        toolbarBackArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        toolbarBackArrow.setOnClickListener(view -> finish());
    }
}
