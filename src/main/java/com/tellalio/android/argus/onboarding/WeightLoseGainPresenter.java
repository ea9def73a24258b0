/*
 * Presents four weekly paces, keeps the checked one in kilograms and saves it on Next to the
 * onboarding preferences and the profile. onCreate loads the profile into SettingsHelper, reads
 * the stored goal weight and pace, and has the View draw kg or lb radio values. onNextClick reads
 * the profile back from SettingsHelper, so it relies on onCreate having run first.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.settings.SettingsHelper;

/**
 * Offers the weekly paces (kept in kg; shown as twice as many lb in imperial units), checks the
 * stored one (0.5 kg when none) and saves the checked one on Next.
 */
public class WeightLoseGainPresenter implements WeightLoseGainContract.Presenter {
    /**
     * RADIO_IDS and PACES_KG pair by index: radio_button_lose_weight3 selects 0.75 kg.
     */
    private static final int[] RADIO_IDS = {R.id.radio_button_lose_weight1, R.id.radio_button_lose_weight2,
            R.id.radio_button_lose_weight3, R.id.radio_button_lose_weight4};
    private static final float[] PACES_KG = {0.25f, 0.5f, 0.75f, 1.0f};
    /**
     * Turns a kg pace into the lb figure shown, so 0.5 kg is displayed as 1.0 lb.
     */
    private static final float LB_PER_PACE_KG = 2f;

    private final WeightLoseGainContract.View mView;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final UserProfileRetriever mRetriever;
    private final SettingsHelper mSettingsHelper;
    /**
     * Held in kilograms whatever units are shown, since it is set only from PACES_KG or the stored
     * kg value.
     */
    private float mPaceKg;

    public WeightLoseGainPresenter(WeightLoseGainContract.View view, Context context, SharedPreferences sharedPreferences,
                                   UserProfileRetriever retriever, SettingsHelper settingsHelper) {
        mView = view;
        mContext = context;
        mSharedPreferences = sharedPreferences;
        mRetriever = retriever;
        mSettingsHelper = settingsHelper;
    }

    @Override
    public void onCreate() {
        mView.initBackArrow();
        UserProfile profile = mRetriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        mSettingsHelper.setUserProfile(profile);
        // A profile without a weight counts as 0 kg; with no stored goal weight, the goal falls
        // back to the current weight.
        float userWeight = profile.getWeight() != null ? profile.getWeight() : 0f;
        float goalWeight = mSharedPreferences.getFloat(BaseOnboardingActivity.GOAL_WEIGHT, userWeight);
        // With no stored pace, PACES_KG[1], which is 0.5 kg, is used.
        mPaceKg = mSharedPreferences.getFloat(BaseOnboardingActivity.WEEKLY_PACE, PACES_KG[1]);
        UnitsType units = profile.getUnitsType();
        // Only METRIC shows kg; any other units get lb values.
        if (units == UnitsType.METRIC) {
            mView.setKGRadioButtonValues(mPaceKg, goalWeight, userWeight, units);
        } else {
            mView.setLBSRadioButtonValues(mPaceKg * LB_PER_PACE_KG, goalWeight, userWeight, units);
        }
        mView.radioCheckedListener();
    }

    @Override
    public void onNextClick() {
        mSharedPreferences.edit().putFloat(BaseOnboardingActivity.WEEKLY_PACE, mPaceKg).apply();
        UserProfile profile = mSettingsHelper.getUserProfile();
        profile.put("weeklyPace", mPaceKg);
        mRetriever.trySaveProfile(mContext);
        mView.callNextIntent(profile);
    }

    @Override
    public void onRadioButtonCheckChange(int checkedId) {
        for (int i = 0; i < RADIO_IDS.length; i++) {
            if (RADIO_IDS[i] == checkedId) {
                mPaceKg = PACES_KG[i];
                // The View's text is refreshed only for a known ID; other IDs leave both pace and
                // text as they were.
                mView.updateRadioText(checkedId);
            }
        }
    }
}
