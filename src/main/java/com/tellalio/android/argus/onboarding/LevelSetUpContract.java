/*
 * Splits the activity-level screen into a View, which owns the widgets and navigation, and a
 * Presenter that the View calls on create, on Next and on each radio change.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * The activity-level step of the onboarding.
 */
public interface LevelSetUpContract {
    interface View {
        android.view.View getNextButton();

        void callNextIntent(UserProfile userProfile);

        void initBackArrow();

        void radioCheckedListener();
    }

    interface Presenter {
        void onCreate();

        void onNextClick();

        void onRadioButtonCheckChange(int checkedId);
    }
}
