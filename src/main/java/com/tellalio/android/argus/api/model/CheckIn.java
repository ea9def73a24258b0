/*
 * Holds a check-in as two maps of JSON values. The any-getter writes the primary values as
 * top-level fields, and the additional ones are nested under "additional". Jackson reads the JSON
 * back through fromJson, which splits the nested map off again. Getter auto-detection is off, so
 * the typed accessors, which read from the primary map, add no fields of their own. The typed
 * getters convert whatever is stored and fall back to 0 or null.
 */
package com.tellalio.android.argus.api.model;

import android.support.annotation.Nullable;

import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A check-in as it is stored and sent to the server: its primary values are the JSON fields
 * ("type", "subtype", "timestamp", "remoteid", "value", "note" ...); additional values travel
 * under "additional". Serializable, so it goes into Intent extras as is.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class CheckIn implements ICheckIn, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Sent as the "client_id" of every check-in that the type constructor makes.
     */
    private static final String CLIENT_ID = "si.modula.android.instantheartratf";
    private static final String ADDITIONAL = "additional";

    private final HashMap<String, Object> mPrimaryValues;
    private final HashMap<String, Object> mAdditionalValues;

    /**
     * Both maps are copied, so later changes to the caller's maps do not reach the check-in, and
     * changes made through put do not reach theirs.
     */
    public CheckIn(Map<String, Object> primaryValues, Map<String, Object> additionalValues) {
        mPrimaryValues = new HashMap<>(primaryValues);
        mAdditionalValues = new HashMap<>(additionalValues);
    }

    public CheckIn(String type) {
        this(type, null);
    }

    /**
     * A new check-in of now, in the device's time zone, with a remote id unique to this device.
     */
    public CheckIn(String type, @Nullable String subtype) {
        this(new HashMap<>(), new HashMap<>());
        long now = System.currentTimeMillis();
        put("type", type);
        if (subtype != null) {
            put("subtype", subtype);
        }
        put("timestamp", now);
        put("timezone", DateUtils.getTimezoneOffset(now));
        // The remote id is "android_", the device id, "_" and a fresh UUID, so ids stay apart
        // across devices and across the check-ins of one device.
        put("remoteid", APIObjectUtils.getDeviceSpecificRemoteIdPrefix() + "_" + UUID.randomUUID());
        put("client_id", CLIENT_ID);
        put("version", 1);
        put("deleted", false);
    }

    /** Reads the JSON form that {@link #getPrimaryValues()} and "additional" write. */
    @JsonCreator
    @SuppressWarnings("unchecked")
    static CheckIn fromJson(Map<String, Object> json) {
        Map<String, Object> primary = new HashMap<>(json);
        // Removing "additional" from the copy keeps it out of the primary values. When it is
        // absent or not an object, the check-in gets an empty additional map.
        Object additional = primary.remove(ADDITIONAL);
        return new CheckIn(primary, additional instanceof Map ? (Map<String, Object>) additional : new HashMap<>());
    }

    @JsonAnyGetter
    public Map<String, Object> getPrimaryValues() {
        return mPrimaryValues;
    }

    /**
     * NON_EMPTY leaves the "additional" field out of the JSON while the map is empty.
     */
    @JsonProperty(ADDITIONAL)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Map<String, Object> getAdditionalValues() {
        return mAdditionalValues;
    }

    public void put(String name, @Nullable Object value) {
        mPrimaryValues.put(name, value);
    }

    @Nullable
    @Override
    public Object get(String name) {
        return mPrimaryValues.get(name);
    }

    public void setValue(double value) {
        put("value", value);
    }

    @Override
    public double getValue() {
        Object value = get("value");
        // Any Number counts, since JSON parsing may store an Integer, Long or Double here. A value
        // stored as the string "72" gives 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public long getTimeStamp() {
        Object timestamp = get("timestamp");
        return timestamp instanceof Number ? ((Number) timestamp).longValue() : 0;
    }

    @Nullable
    @Override
    public String getNote() {
        return getString("note");
    }

    @Nullable
    @Override
    public String getId() {
        return getString("id");
    }

    /** The id this device gave the check-in; the server and the local store key it by this. */
    public String getRemoteId() {
        return getString("remoteid");
    }

    @Override
    public String getType() {
        return getString("type");
    }

    @Nullable
    @Override
    public String getSubtype() {
        return getString("subtype");
    }

    @Override
    public long countTimestampInDays() {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(getTimeStamp(), null);
    }

    @Nullable
    private String getString(String name) {
        Object value = get(name);
        // Values that are not strings come back through toString, so a numeric id 5 reads as "5".
        return value != null ? value.toString() : null;
    }

    @Override
    public String toString() {
        return "CheckIn" + mPrimaryValues;
    }
}
