/*
 * Builds the general settings rows (account, body measures, units, calorie goal, strides, step
 * counting) on a SettingsFragment from a UserProfile. onOptionValueChanged writes each change back
 * to that profile, converting between the user's units and the kg and cm the profile keeps. The
 * profile must be set through setUserProfile or loadFromBundle before any add or change call,
 * since most of them read it without a null check. It also routes photo picking through a
 * PictureProvider and uploads the result as the user's picture or background.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserPictureRequest;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.onboarding.NormalLevel;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the profile a settings screen edits, and keeps it across the screen's recreation.
 */
public class SettingsHelper {
    private static final String LOG_TAG = SettingsHelper.class.getSimpleName();
    /**
     * The key is prefixed with the class name so it does not clash with other state saved in the
     * same bundle.
     */
    private static final String KEY_USER_PROFILE = "SettingsHelper:UserProfile";
    protected final Context mContext;
    private UserProfile mUserProfile;
    /**
     * The provider remembers the request code and photo URI between the dialog and the result, so
     * the helper that showed the dialog must also receive onActivityResult.
     */
    private final PictureProvider mPictureProvider = new PictureProvider();
    private static final int OPTION_EMAIL = 10;
    private static final int OPTION_WEIGHT = 11;
    private static final int OPTION_HEIGHT = 12;
    private static final int OPTION_BIRTHDAY = 13;
    private static final int OPTION_GENDER = 14;
    /** 0 imperial, 1 metric (the settings screens rebuild weight and height on its change). */
    public static final int OPTION_UNITS = 16;
    private static final int OPTION_GB_UNITS = 17;
    private static final int OPTION_SAVE_TO_PHOTO_GALLERY = 18;
    private static final int OPTION_LOCATION_CLIENT_TYPE = 19;
    /**
     * toKg divides by this factor and fromKg multiplies by it.
     */
    private static final float POUNDS_PER_KILOGRAM = 2.2046226f;
    /**
     * toCm divides by this factor and fromCm multiplies by it.
     */
    private static final float INCHES_PER_CENTIMETRE = 0.3937008f;
    public static final int OPTION_STRIDE_FROM_HEIGHT = 32;
    public static final int OPTION_WALKING_STRIDE = 33;
    public static final int OPTION_RUNNING_STRIDE = 34;
    private static final int OPTION_GOAL = 40;
    private static final int OPTION_GOAL_WEIGHT = 41;
    private static final int OPTION_WEEKLY_PACE = 42;
    private static final int OPTION_ACTIVITY_LEVEL = 43;
    /** The goals as the onboarding keeps them in the profile, in the order of settings_goals. */
    private static final String[] GOALS = {"lose", "keep", "gain"};
    public static final int OPTION_STEP_COUNTING = 50;
    public static final int OPTION_STEP_NOTIFICATION = 51;
    public static final int OPTION_STEP_COUNTER_CLIENT = 52;

    public SettingsHelper(Context context) {
        mContext = context;
    }

    @Nullable
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    public void saveToBundle(Bundle bundle) {
        // Paired with loadFromBundle, which reads the profile back under the same key.
        bundle.putParcelable(KEY_USER_PROFILE, mUserProfile);
    }

    public void loadFromBundle(@Nullable Bundle bundle) {
        // A missing bundle or key leaves the current profile as is, so a first start keeps
        // whatever setUserProfile gave.
        if (bundle != null && bundle.containsKey(KEY_USER_PROFILE)) {
            mUserProfile = bundle.getParcelable(KEY_USER_PROFILE);
        }
    }

    /**
     * Offers to take a photo or to pick one; the picture comes back to the activity's
     * onActivityResult under the request code.
     */
    public void showTakePhotoDialog(Activity activity, CharSequence title, int requestCode) {
        mPictureProvider.showTakePhotoDialog(activity, title, requestCode, null);
    }

    /** Shows the user's name in the field and keeps what is typed there in the profile. */
    public void setUserFullNameEditText(@Nullable EditText editText) {
        bindProfileText(editText, "name");
    }

    /** Shows the user's quote in the field and keeps what is typed there in the profile. */
    public void setUserQuoteEditText(@Nullable EditText editText) {
        bindProfileText(editText, "quote");
    }

    private void bindProfileText(@Nullable EditText editText, String name) {
        if (editText == null) {
            return;
        }
        // The field is filled before the listener is added, so the initial text is not written
        // back into the profile.
        Object value = mUserProfile.get(name);
        editText.setText(value == null ? null : value.toString());
        // Each edit stores the whole current text under the key, replacing the previous value.
        editText.addTextChangedListener(OptionsFragment.afterTextChanged(text -> mUserProfile.put(name, text)));
    }

    /** The account's e-mail, only shown. */
    public void addEmail(SettingsFragment fragment) {
        fragment.addTextOption(OPTION_EMAIL, mContext.getText(R.string.settings_email), mUserProfile.getEmail(), false);
    }

    /** The weight (kept in kg) in the units the user chose. */
    public void addWeight(SettingsFragment fragment) {
        UnitsType units = mUserProfile.getUnitsType();
        Float weight = mUserProfile.getWeight();
        fragment.addNumberOption(OPTION_WEIGHT, mContext.getText(R.string.settings_weight),
                weight == null ? 0 : Math.round(fromKg(weight, units) * 10) / 10f, units == UnitsType.IMPERIAL ? "lb" : "kg");
    }

    /** The height (kept in cm) in the units the user chose. */
    public void addHeight(SettingsFragment fragment) {
        UnitsType units = mUserProfile.getUnitsType();
        fragment.addNumberOption(OPTION_HEIGHT, mContext.getText(R.string.settings_height),
                Math.round(fromCm(getProfileNumber("height", 0), units) * 10) / 10f, units == UnitsType.IMPERIAL ? "in" : "cm");
    }

    public void addBirthDay(SettingsFragment fragment) {
        Object birthday = mUserProfile.get("birthday");
        // The birthday is passed as text, or null when none is stored.
        fragment.addDateOption(OPTION_BIRTHDAY, mContext.getText(R.string.settings_birthday), birthday == null ? null : birthday.toString());
    }

    public void addGender(SettingsFragment fragment) {
        fragment.addChoiceOption(OPTION_GENDER, mContext.getText(R.string.settings_gender),
                mContext.getResources().getTextArray(R.array.settings_genders), (int) getProfileNumber("gender", -1));
    }

    public void addUnits(SettingsFragment fragment) {
        fragment.addChoiceOption(OPTION_UNITS, mContext.getText(R.string.settings_units),
                mContext.getResources().getTextArray(R.array.settings_units), mUserProfile.getUnitsType() == UnitsType.IMPERIAL ? 0 : 1);
    }

    /** Weights in stones or in pounds (the British build). */
    public void addGBUnits(SettingsFragment fragment) {
        fragment.addChoiceOption(OPTION_GB_UNITS, mContext.getText(R.string.settings_gb_units),
                mContext.getResources().getTextArray(R.array.settings_gb_units), (int) getProfileNumber("gbUnits", 0));
    }

    public void addSaveToPhotoGallery(SettingsFragment fragment) {
        fragment.addSwitchOption(OPTION_SAVE_TO_PHOTO_GALLERY, mContext.getText(R.string.settings_save_to_photo_gallery),
                getProfileFlag("saveToPhotoGallery", false), null);
    }

    /** Where locations come from: the phone's GPS (0) or Google Play services (1). */
    public void addLocationClientType(SettingsFragment fragment) {
        fragment.addChoiceOption(OPTION_LOCATION_CLIENT_TYPE, mContext.getText(R.string.settings_location_client_type),
                mContext.getResources().getTextArray(R.array.settings_location_client_types), (int) getProfileNumber("locationClientType", 0));
    }

    /**
     * The calorie goal the onboarding keeps in the profile: the goal, the goal weight and weekly
     * pace (kept in kg) in the units the user chose, and the activity level (a NormalLevel name).
     */
    public void addCalorieGoal(SettingsFragment fragment) {
        UnitsType units = mUserProfile.getUnitsType();
        String unit = units == UnitsType.IMPERIAL ? "lb" : "kg";
        Object level = mUserProfile.get("activityLevel");
        fragment.addChoiceOption(OPTION_GOAL, mContext.getText(R.string.onboarding_define_goal),
                mContext.getResources().getTextArray(R.array.settings_goals), Arrays.asList(GOALS).indexOf(mUserProfile.get("goal")));
        fragment.addNumberOption(OPTION_GOAL_WEIGHT, mContext.getText(R.string.onboarding_goal_weight),
                Math.round(fromKg(getProfileNumber("goalWeight", 0), units) * 10) / 10f, unit);
        // The goal weight keeps one decimal and the pace two, so a pace of 0.25 kg shows as 0.55
        // lb (0.5512 times 100 rounds to 55).
        fragment.addNumberOption(OPTION_WEEKLY_PACE, mContext.getText(R.string.onboarding_weekly_pace),
                Math.round(fromKg(getProfileNumber("weeklyPace", 0), units) * 100) / 100f, unit);
        fragment.addChoiceOption(OPTION_ACTIVITY_LEVEL, mContext.getText(R.string.onboarding_activity_level),
                mContext.getResources().getTextArray(R.array.settings_activity_levels),
                level == null ? -1 : NormalLevel.valueOf(level.toString()).ordinal());
    }

    /** Takes the weight of the latest weight check-in into the profile. */
    public void updateProfileWeight(CheckInsSyncService service) {
        // The query covers all times, from 0 to Long.MAX_VALUE; its first row is used as the
        // latest weight.
        List<CheckIn> weights = CheckInsDatabase.getInstance(service).queryCheckIns("weight", 0, Long.MAX_VALUE);
        // With no profile or no weight check-ins, the profile stays unchanged.
        if (mUserProfile != null && !weights.isEmpty()) {
            mUserProfile.setWeight((float) weights.get(0).getValue());
        }
    }

    public void addStepCounting(SettingsFragment fragment, @Nullable BeforeOptionCheckedListener beforeChecked) {
        fragment.addSwitchOption(OPTION_STEP_COUNTING, mContext.getText(R.string.settings_step_counting),
                SharedPreferencesHelper.isStepCountingEnabled(), beforeChecked);
    }

    public void addShowStepCountingNotification(SettingsFragment fragment, @Nullable BeforeOptionCheckedListener beforeChecked) {
        fragment.addSwitchOption(OPTION_STEP_NOTIFICATION, mContext.getText(R.string.settings_step_notification),
                SharedPreferencesHelper.isStepCountingNotificationEnabled(), beforeChecked);
    }

    /** The phone's step counter (0) or Google Fit (1). */
    public void addStepCounterOption(SettingsFragment fragment, boolean useGoogleFit) {
        fragment.addChoiceOption(OPTION_STEP_COUNTER_CLIENT, mContext.getText(R.string.settings_step_counter_client),
                mContext.getResources().getTextArray(R.array.settings_step_counter_clients), useGoogleFit ? 1 : 0);
    }

    /** Whether the stride lengths come from the height, then the walking and running strides. */
    public void addStrideLengths(SettingsFragment fragment) {
        fragment.addSwitchOption(OPTION_STRIDE_FROM_HEIGHT, mContext.getText(R.string.settings_stride_from_height),
                getProfileFlag("strideFromHeight", true), null);
        // The stride rows are added right after the switch, from the same strideFromHeight flag.
        updateStridesLength(fragment);
    }

    /** Shows the strides; taken from the height they are only shown, else they can be typed in. */
    public void updateStridesLength(SettingsFragment fragment) {
        boolean fromHeight = getProfileFlag("strideFromHeight", true);
        // 170 cm is used only for the strides when no height is stored; addHeight shows 0 in that
        // case.
        float height = getProfileNumber("height", 170);
        fragment.addNumberOption(OPTION_WALKING_STRIDE, mContext.getText(R.string.settings_walking_stride),
                fromHeight ? Math.round(height * 0.415f) : getProfileNumber("walkingStride", 70), "cm");
        fragment.addNumberOption(OPTION_RUNNING_STRIDE, mContext.getText(R.string.settings_running_stride),
                fromHeight ? Math.round(height * 0.65f) : getProfileNumber("runningStride", 110), "cm");
    }

    /** Keeps a changed option in the profile. */
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // Values arrive in the units the rows were built with, so weights and heights are
        // converted back to kg and cm before storing. Ids not listed below fall through without
        // changing the profile.
        UnitsType units = mUserProfile.getUnitsType();
        switch (optionId) {
            case OPTION_WEIGHT:
                // Example: 154.3 lb is stored as 154.3 / 2.2046226, about 69.99 kg.
                mUserProfile.setWeight(toKg(((Number) to).floatValue(), units));
                break;
            case OPTION_HEIGHT:
                mUserProfile.put("height", toCm(((Number) to).floatValue(), units));
                break;
            case OPTION_BIRTHDAY:
                mUserProfile.put("birthday", to);
                break;
            case OPTION_GENDER:
                mUserProfile.put("gender", to);
                break;
            case OPTION_UNITS:
                mUserProfile.put("units", to);
                break;
            case OPTION_GB_UNITS:
                mUserProfile.put("gbUnits", to);
                break;
            case OPTION_SAVE_TO_PHOTO_GALLERY:
                mUserProfile.put("saveToPhotoGallery", to);
                break;
            case OPTION_LOCATION_CLIENT_TYPE:
                mUserProfile.put("locationClientType", to);
                break;
            case OPTION_GOAL:
                // The chosen index maps back to a GOALS entry, so the profile keeps lose, keep or
                // gain as addCalorieGoal expects.
                mUserProfile.put("goal", GOALS[((Number) to).intValue()]);
                break;
            case OPTION_GOAL_WEIGHT:
                mUserProfile.put("goalWeight", toKg(((Number) to).floatValue(), units));
                break;
            case OPTION_WEEKLY_PACE:
                // The pace is converted like a weight, so an imperial pace is kept in kg per week.
                mUserProfile.put("weeklyPace", toKg(((Number) to).floatValue(), units));
                break;
            case OPTION_ACTIVITY_LEVEL:
                // Stored as the NormalLevel name, which addCalorieGoal turns back into an index
                // with valueOf.
                mUserProfile.put("activityLevel", NormalLevel.values()[((Number) to).intValue()].toString());
                break;
            case OPTION_STRIDE_FROM_HEIGHT:
                mUserProfile.put("strideFromHeight", to);
                break;
            case OPTION_WALKING_STRIDE:
                mUserProfile.put("walkingStride", to);
                break;
            case OPTION_RUNNING_STRIDE:
                mUserProfile.put("runningStride", to);
                break;
        }
    }

    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri uri) {
        // Always false here; a subclass can override it.
        return false;
    }

    protected boolean getProfileFlag(String name, boolean defaultValue) {
        Object value = mUserProfile.get(name);
        // Only a stored Boolean counts; a missing key or a value of another type gives the
        // default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** A weight in the given units (kg or lb) as kg. */
    public static float toKg(float weight, UnitsType units) {
        return units == UnitsType.IMPERIAL ? weight / POUNDS_PER_KILOGRAM : weight;
    }

    /** A weight in kg in the given units. */
    public static float fromKg(float weightKg, UnitsType units) {
        return units == UnitsType.IMPERIAL ? weightKg * POUNDS_PER_KILOGRAM : weightKg;
    }

    /** A length in the given units (cm or inches) as cm. */
    public static float toCm(float length, UnitsType units) {
        return units == UnitsType.IMPERIAL ? length / INCHES_PER_CENTIMETRE : length;
    }

    /** A length in cm in the given units. */
    public static float fromCm(float lengthCm, UnitsType units) {
        return units == UnitsType.IMPERIAL ? lengthCm * INCHES_PER_CENTIMETRE : lengthCm;
    }

    protected float getProfileNumber(String name, float defaultValue) {
        Object value = mUserProfile.get(name);
        // Any Number type is accepted and converted to float; a missing key or any other type
        // gives the default.
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    /**
     * A photo picked for the avatar (request 1) or the background (request 2): sent to the server
     * as the user's picture and returned to be shown; null when nothing was picked.
     */
    @Nullable
    public Uri onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Null for another request code, for a result that is not RESULT_OK, or when no picture
        // came back.
        Uri photo = mPictureProvider.getUriFromActivityResult(activity, requestCode, resultCode, data);
        // Without a profile there is no user id to upload the picture under.
        if (photo == null || mUserProfile == null) {
            return null;
        }
        // try-with-resources closes the stream even when reading it fails.
        try (InputStream in = activity.getContentResolver().openInputStream(photo)) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the picture in 8 KB chunks until read signals the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                image.write(buffer, 0, read);
            }
            // Request code 1 uploads the picture as picture; any other code uploads it as
            // background.
            API.getInstance().asyncCallRequest(new UserPictureRequest(mUserProfile.getId(),
                    requestCode == 1 ? "picture" : "background", image.toByteArray()), new API.OnAPIAsyncResponse<Boolean>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                }

                @Override
                public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                    // Failures go to the shared API error handling, with the activity as context.
                    ExceptionHandlerResolver.resolveApiFailure(activity, request, exception, null);
                }
            });
        } catch (IOException e) {
            // A photo that cannot be read is logged and not uploaded, and the caller gets null.
            Log.w(LOG_TAG, "Photo not read", e);
            return null;
        }
        // The URI is returned before the upload finishes, so the screen can show the picture at
        // once.
        return photo;
    }
}
