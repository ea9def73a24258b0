package com.tellalio.android.argus.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import java.util.List;
import java.util.UUID;

/**
 * Helpers for the API's objects.
 */
public class APIObjectUtils {

    private static final String PREFERENCES_NAME = "APIObjectUtils";
    private static final String DEVICE_ID_KEY = "device id";

    /**
     * "android_" and an id made once per installation, so remote ids made here never clash with
     * another device's.
     */
    public static synchronized String getDeviceSpecificRemoteIdPrefix() {
        SharedPreferences preferences = ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return "android_" + deviceId;
    }

    /** Sets the check-in's "user_id" to the signed-in user's id, when there is one. */
    public static void tryAttachCurrentUserIdToCheckIn(CheckIn checkIn) {
        Session session = SessionController.getDefaultSession();
        if (session != null && !TextUtils.isEmpty(session.getUserId())) {
            checkIn.put("user_id", session.getUserId());
        }
    }

    /** The check-in with the lowest timestamp; null for an empty list. */
    @Nullable
    public static ICheckIn getOldestCheckIn(List<ICheckIn> checkIns) {
        ICheckIn oldest = null;
        for (ICheckIn checkIn : checkIns) {
            if (oldest == null || checkIn.getTimeStamp() < oldest.getTimeStamp()) {
                oldest = checkIn;
            }
        }
        return oldest;
    }
}
