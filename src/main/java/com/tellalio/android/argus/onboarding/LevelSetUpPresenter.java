/*
 * Tracks which activity level is checked and, on Next, writes it to the onboarding preferences and
 * the profile, saves the profile and hands it to the View. onCreate must run first, because it
 * loads the profile into SettingsHelper, which onNextClick reads back.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.settings.SettingsHelper;

/**
 * Keeps the level the user checks and saves it on Next, in the preferences and the profile.
 */
public class LevelSetUpPresenter implements LevelSetUpContract.Presenter {
    /**
     * Index i must match NormalLevel's declaration order: radio_button_active, third here, selects
     * NormalLevel.values()[2], which is ACTIVE.
     */
    private static final int[] RADIO_IDS = {R.id.radio_button_sedentary, R.id.radio_button_lightly_active,
            R.id.radio_button_active, R.id.radio_button_very_active, R.id.radio_button_extreme};

    private final LevelSetUpContract.View mView;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final UserProfileRetriever mRetriever;
    private final SettingsHelper mSettingsHelper;
    /**
     * SEDENTARY is what gets saved if no radio change arrives before Next.
     */
    private NormalLevel mLevel = NormalLevel.SEDENTARY;

    public LevelSetUpPresenter(LevelSetUpContract.View view, Context context, SharedPreferences sharedPreferences,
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
        mSettingsHelper.setUserProfile(mRetriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED));
        mView.radioCheckedListener();
    }

    @Override
    public void onNextClick() {
        // NormalLevel declares no toString, so the constant's name, e.g. "VERY_ACTIVE", is stored
        // in both places.
        mSharedPreferences.edit().putString(BaseOnboardingActivity.ACTIVITY_LEVEL, mLevel.toString()).apply();
        UserProfile profile = mSettingsHelper.getUserProfile();
        profile.put("activityLevel", mLevel.toString());
        mRetriever.trySaveProfile(mContext);
        mView.callNextIntent(profile);
    }

    @Override
    public void onRadioButtonCheckChange(int checkedId) {
        // An ID not in RADIO_IDS leaves the previous level in place.
        for (int i = 0; i < RADIO_IDS.length; i++) {
            if (RADIO_IDS[i] == checkedId) {
                mLevel = NormalLevel.values()[i];
            }
        }
    }
}
