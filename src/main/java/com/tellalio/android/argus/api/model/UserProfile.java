/*
 * Holds the user's profile as the server sends it. Jackson fills the declared members through
 * @JsonProperty, and puts every other JSON member into mOtherFields through the any-setter. The
 * any-getter writes those members back, so a read followed by a save keeps fields this class does
 * not model. NON_NULL leaves null members out of the written JSON. Parceling uses the same JSON:
 * writeToParcel writes one string and CREATOR parses it back, so unknown fields cross parcels too.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's profile as the server keeps it. Fields the app does not know are kept as they came, so
 * that saving the profile gives them back unchanged.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile implements Parcelable {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("email")
    private String mEmail;
    @JsonProperty("weight")
    private Float mWeight;
    /**
     * Primitive, so a profile without this member reads as false, and NON_NULL never drops it when
     * writing.
     */
    @JsonProperty("basedOnAgeEnabled")
    private boolean mBasedOnAgeEnabled;
    /** Whether the user signed up for the Healthline articles; null when never asked. */
    @JsonProperty("healthlineArticles")
    public Boolean mHealthlineArticles;
    /**
     * These public fields have no annotation, so Jackson maps them under their own names.
     */
    public String selectedMealPlan;
    public String suggestedMealPlan;
    public List<String> favouriteRecipes;
    /**
     * The sleep-alarm settings are boxed so that an unset value stays null. NON_NULL then leaves
     * it out on save, and the getters below return the caller's default in its place.
     */
    @JsonProperty("snoozeType")
    private SnoozeType mSnoozeType;
    @JsonProperty("snoozeEnabled")
    private Boolean mSnoozeEnabled;
    @JsonProperty("snoozeDuration")
    private Integer mSnoozeDuration;
    @JsonProperty("wakeUpPhase")
    private Integer mWakeUpPhase;
    @JsonProperty("ringtone")
    private String mRingtone;
    @JsonProperty("vibrateEnabled")
    private Boolean mVibrateEnabled;
    @JsonProperty("ringtoneVolume")
    private Double mRingtoneVolume;
    /**
     * Insertion order is kept, so unknown members are written back in the order they were read or
     * put.
     */
    private final Map<String, Object> mOtherFields = new LinkedHashMap<>();

    /** The signed-in user's premium status as last read from the server; null when unknown. */
    public static PremiumStatus getPremiumStatus() {
        // Goes through PremiumStatusHandler, which gives null while there is no default session.
        return PremiumStatusHandler.getLastStatus();
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public Float getWeight() {
        return mWeight;
    }

    public Uri getPictureUri(int widthPx) {
        // Without an id there is no user to address, so the result is null.
        return mId == null ? null : API.getUserProfilePictureUrl(mId, widthPx);
    }

    public Uri getBackgroundUri(int widthPx) {
        // The id is encoded so it cannot change the path or the query. For example, id "a b" and
        // width 200 give the API address followed by "users/a%20b/background?size=200".
        return mId == null ? null : Uri.parse(API.getApiAddress() + "users/" + Uri.encode(mId) + "/background?size=" + widthPx);
    }

    public void setWeight(Float weight) {
        mWeight = weight;
    }

    /** A profile field this class has no member for (kept and saved back as it is). */
    public Object get(String name) {
        // Gives null both for a name never seen and for a member stored as null.
        return mOtherFields.get(name);
    }

    public void put(String name, Object value) {
        // The value is written as a top-level member of the profile JSON on the next save or
        // parcel.
        mOtherFields.put(name, value);
    }

    public boolean isBasedOnAgeEnabled() {
        return mBasedOnAgeEnabled;
    }

    public void setBasedOnAgeEnabled(boolean basedOnAgeEnabled) {
        mBasedOnAgeEnabled = basedOnAgeEnabled;
    }

    /** The units the user chose (the "units" option: 0 is imperial, anything else or none metric). */
    @JsonIgnore
    public UnitsType getUnitsType() {
        // Only a number counts. {"units":0} gives IMPERIAL, while {"units":1}, {"units":"0"} or no
        // member at all give METRIC.
        Object units = mOtherFields.get("units");
        return units instanceof Number && ((Number) units).intValue() == 0 ? UnitsType.IMPERIAL : UnitsType.METRIC;
    }

    public Boolean getHealthlineArticles() {
        return mHealthlineArticles;
    }

    public boolean hasNoFavouriteRecipes() {
        // A missing list and an empty one are treated alike.
        return favouriteRecipes == null || favouriteRecipes.isEmpty();
    }

    public SnoozeType getSnoozeType(SnoozeType defaultValue) {
        return mSnoozeType != null ? mSnoozeType : defaultValue;
    }

    public boolean isSnoozeEnabled(boolean defaultValue) {
        return mSnoozeEnabled != null ? mSnoozeEnabled : defaultValue;
    }

    public int getSnoozeDuration(int defaultValue) {
        return mSnoozeDuration != null ? mSnoozeDuration : defaultValue;
    }

    public int getWakeUpPhase(int defaultValue) {
        return mWakeUpPhase != null ? mWakeUpPhase : defaultValue;
    }

    public String getRingtone(String defaultValue) {
        return mRingtone != null ? mRingtone : defaultValue;
    }

    /** The title of the sleep alarm's sound. */
    public void setRingtone(String ringtone) {
        mRingtone = ringtone;
    }

    public boolean isVibrateEnabled(boolean defaultValue) {
        return mVibrateEnabled != null ? mVibrateEnabled : defaultValue;
    }

    public double getRingtoneVolume(double defaultValue) {
        return mRingtoneVolume != null ? mRingtoneVolume : defaultValue;
    }

    /**
     * Jackson calls this for each JSON member that has no declared property, even though the
     * method is private.
     */
    @JsonAnySetter
    private void setOtherField(String name, Object value) {
        mOtherFields.put(name, value);
    }

    /**
     * Each entry is written as a top-level member next to the declared properties.
     */
    @JsonAnyGetter
    private Map<String, Object> getOtherFields() {
        return mOtherFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // The whole profile, unknown fields included, goes in as one JSON string. The
            // IOException is rethrown unchecked because writeToParcel cannot throw it.
            dest.writeString(ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            try {
                // Reads back the single string that writeToParcel wrote, so both sides must keep
                // to exactly one string.
                return ObjectMapperProvider.getSharedJsonInstance().readValue(source.readString(), UserProfile.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
