/*
 * Splits the weekly-pace screen into a View that shows the paces and weights and a Presenter that
 * the View calls on create, on Next and on each radio change.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * The weekly-pace step of the onboarding.
 */
public interface WeightLoseGainContract {
    interface View {
        android.view.View getNextButton();

        void callNextIntent(UserProfile userProfile);

        void initBackArrow();

        void radioCheckedListener();

        void updateRadioText(int checkedId);

        /**
         * WeightLoseGainPresenter passes the pace in kg here and in lb to the LBS variant below.
         */
        void setKGRadioButtonValues(Float weeklyPace, Float gainLoseWeight, Float userWeight, UnitsType unitsType);

        void setLBSRadioButtonValues(Float weeklyPace, Float gainLoseWeight, Float userWeight, UnitsType unitsType);
    }

    interface Presenter {
        void onCreate();

        void onNextClick();

        void onRadioButtonCheckChange(int checkedId);
    }
}
