/*
 * Adds the heart-rate rows to a SettingsFragment, each starting from a profile value or a default
 * when none is stored. onOptionValueChanged writes every change back to the profile, and ids it
 * does not list go on to SettingsHelper. These ids (20 to 24, 66, 67) do not overlap
 * SettingsHelper's own.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.fragments.OptionsFragment;

/**
 * The heart-rate measurement options: stopping on its own, a beep with each beat, the resting and
 * maximum heart rate, and the age the maximum can come from. They are kept in the profile.
 */
public class InstantHeartRateSettingsHelper extends SettingsHelper {
    private static final int OPTION_AUTO_STOP = 20;
    private static final int OPTION_BEEP_WITH_PULSE = 21;
    static final int OPTION_RESTING_HEART_RATE = 22;
    static final int OPTION_MAXIMUM_HEART_RATE = 23;
    private static final int OPTION_HEALTH_ARTICLES = 24;
    private static final int OPTION_BASED_ON_AGE = 66;
    static final int OPTION_AGE = 67;

    public InstantHeartRateSettingsHelper(Context context) {
        super(context);
    }

    public void addAutoStopValue(SettingsFragment fragment) {
        // A missing or non-Boolean autoStop value counts as true.
        fragment.addSwitchOption(OPTION_AUTO_STOP, mContext.getText(R.string.settings_auto_stop),
                getProfileFlag("autoStop", true), null);
    }

    public void addBeepWithPulse(SettingsFragment fragment) {
        // A missing or non-Boolean beepWithPulse value counts as false.
        fragment.addSwitchOption(OPTION_BEEP_WITH_PULSE, mContext.getText(R.string.settings_beep_with_pulse),
                getProfileFlag("beepWithPulse", false), null);
    }

    /** The heart-health articles by e-mail (the newsletter the main screen offers). */
    public void addHealthArticles(SettingsFragment fragment) {
        // Boolean.TRUE.equals treats a null flag as off.
        fragment.addSwitchOption(OPTION_HEALTH_ARTICLES, mContext.getText(R.string.settings_health_articles),
                Boolean.TRUE.equals(getUserProfile().getHealthlineArticles()), null);
    }

    public void addRestingHeartRate(SettingsFragment fragment) {
        // Without a stored value the row shows 60 bpm.
        fragment.addNumberOption(OPTION_RESTING_HEART_RATE, mContext.getText(R.string.settings_resting_heart_rate),
                getProfileNumber("restingHeartRate", 60), "bpm");
    }

    /** Based on the age, the maximum is 220 less the age. */
    public void addMaximumHeartRate(SettingsFragment fragment) {
        // Example: age 45 gives 175 bpm. With no age stored, the default 30 gives 190, the same as
        // the default for a stored maximum.
        float maximum = getUserProfile().isBasedOnAgeEnabled()
                ? 220 - getProfileNumber("age", 30) : getProfileNumber("maximumHeartRate", 190);
        fragment.addNumberOption(OPTION_MAXIMUM_HEART_RATE, mContext.getText(R.string.settings_maximum_heart_rate), maximum, "bpm");
    }

    public void addAgeValue(SettingsFragment fragment) {
        // The switch starts from the profile's based-on-age flag.
        addAgeValue(fragment, getUserProfile().isBasedOnAgeEnabled());
    }

    public void addAgeValue(SettingsFragment fragment, boolean basedOnAge) {
        fragment.addSwitchOption(OPTION_BASED_ON_AGE, mContext.getText(R.string.settings_based_on_age), basedOnAge, null);
        // The age row is added whatever the switch shows; the empty suffix means age has no unit.
        fragment.addNumberOption(OPTION_AGE, mContext.getText(R.string.settings_age), getProfileNumber("age", 30), "");
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        UserProfile profile = getUserProfile();
        switch (optionId) {
            case OPTION_AUTO_STOP:
                profile.put("autoStop", to);
                break;
            case OPTION_BEEP_WITH_PULSE:
                profile.put("beepWithPulse", to);
                break;
            case OPTION_HEALTH_ARTICLES:
                // Unlike the keyed options, this sets the profile field directly; the cast expects
                // the switch to report a Boolean.
                profile.mHealthlineArticles = (Boolean) to;
                break;
            case OPTION_RESTING_HEART_RATE:
                profile.put("restingHeartRate", to);
                break;
            case OPTION_MAXIMUM_HEART_RATE:
                // A typed maximum is stored even while based-on-age is on, but addMaximumHeartRate
                // then shows 220 minus the age instead.
                profile.put("maximumHeartRate", to);
                break;
            case OPTION_BASED_ON_AGE:
                // The setter, not a put, holds this flag, and addMaximumHeartRate and addAgeValue
                // both read it through isBasedOnAgeEnabled.
                profile.setBasedOnAgeEnabled((Boolean) to);
                break;
            case OPTION_AGE:
                profile.put("age", to);
                break;
            default:
                // Ids not listed here, such as weight, units or strides, are stored by
                // SettingsHelper.
                super.onOptionValueChanged(fragment, optionId, from, to);
        }
    }
}
