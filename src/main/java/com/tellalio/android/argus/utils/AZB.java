package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.RemoteSettingsRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's remote settings (onboarding flow, premium offers, rater texts, banners, referral
 * content, product ids), as the server last gave them. Each getter answers null when the server
 * holds no such setting.
 */
public class AZB {
    public static final String KEY_HEALTHLINE_ARTICLES = "Healthline-Articles";
    private static final String LOG_TAG = AZB.class.getSimpleName();
    private static final String PREFERENCES = "AZB";
    private static final String KEY_SETTINGS = "settings";

    /** Downloads the settings, keeps them, and tells the app through the event bus. */
    public static void fetch(final Context context) {
        API.getInstance().asyncCallRequest(new RemoteSettingsRequest(), new API.OnAPIAsyncResponse<ObjectNode>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<ObjectNode> request, ObjectNode response) {
                preferences().edit().putString(KEY_SETTINGS, response.toString()).apply();
                TellalioEventBus.settingsDownloaded(context);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<ObjectNode> request, APIException exception) {
                Log.w(LOG_TAG, "Remote settings not downloaded", exception);
            }
        });
    }

    /** The names of the onboarding screens, in order. */
    public static ArrayList<String> getOnBoardingFlow() {
        return get("onBoardingFlow", ArrayList.class);
    }

    /** Holds "Premium-Last-Chance-Override": the app opens between last-chance screens. */
    public static HashMap<String, Object> getPremiumLastChanceOverride() {
        return get("premiumLastChance", HashMap.class);
    }

    /** Holds {@link #KEY_HEALTHLINE_ARTICLES}: show_enrollment_toggle, title, default. */
    public static HashMap<String, Object> getHealthlineArticles() {
        return get("healthlineArticles", HashMap.class);
    }

    public static HashMap<String, Object> getTwoStepRater() {
        return get("twoStepRater", HashMap.class);
    }

    public static HashMap<String, Object> getMonitorBannerSet() {
        return get("monitorBanner", HashMap.class);
    }

    /** imageUrl, title, subtitle, backGroundColor (hex without '#'). */
    public static HashMap<String, Object> getReferralSettings() {
        return get("referralSettings", HashMap.class);
    }

    /** Holds "productIds": the subscription product ids, comma separated. */
    public static HashMap<String, String> GetProductIds() {
        return get("productIds", HashMap.class);
    }

    private static <T> T get(String name, Class<?> type) {
        String json = preferences().getString(KEY_SETTINGS, null);
        if (json == null) {
            return null;
        }
        try {
            JsonNode setting = ObjectMapperProvider.getSharedJsonInstance().readTree(json).get(name);
            return setting == null || setting.isNull() ? null : (T) ObjectMapperProvider.getSharedJsonInstance().convertValue(setting, type);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(LOG_TAG, "Setting " + name + " unreadable", e);
            return null;
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
