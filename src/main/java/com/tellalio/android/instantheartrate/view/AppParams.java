/*
 * Holds process-wide settings as static fields, filled once by initInstance from the Context and
 * then kept in step with the default shared preferences. initInstance must run before
 * getPreferences, setManualClickStatus or isShopAndroidMarket are used, because preferences and
 * version start out null. After that, a registered listener reruns updatePreferenceCache on every
 * preference change. Readers of the boolean flags and mmKey therefore see stored values without
 * reading preferences themselves.
 */
package com.tellalio.android.instantheartrate.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Global application variables
 */
public class AppParams {
    public static final int TOTAL_MEASURE_TIME = 15;
    private static String deviceModel;
    public static SharedPreferences preferences;
    public static String appPackage;
    public static AssetManager assets;
    public static String version;
    public static Uri storeLink;
    public static String mmKey = "27236";
    public static String deviceId = "BLANK";
    public static boolean ppgEnabled = true;
    public static boolean heartAnimationEnabled = true;
    public static boolean progressAnimationEnabled = true;
    public static boolean newAlgorithmEnabled = true;

    public static boolean manualClickStatus = false;

    public static final int MEDIUM_QUALITY = 3;
    public static final int GOOD_QUALITY = 5;

    enum Variant {
        FREE,
        FULL,
        RESEARCH
    }

    public static Variant variant = Variant.FULL;

    // SharedPreferences holds its listeners weakly, so this field keeps the cache's listener alive.
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Does its work only on the first call, because the null check on preferences turns later
     * calls into no-ops. The variant starts as FULL and changes only when the package name matches
     * one of the two literals. Only the research variant clears Recorder.disabled.
     */
    public static void initInstance(Context context)
    {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            assets = context.getAssets();
            appPackage = context.getPackageName();
            deviceModel = Build.DISPLAY;
            try {
                version = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Fallback for when the package lookup fails, so that isShopAndroidMarket still
                // has a version to test.
                version = "2.x.x";
            }
            if (context.getPackageName().equals("si.modula.android.instantheartratf"))
                variant = Variant.FREE;
            if (context.getPackageName().equals("com.tellalio.instantheartrate.research"))
                variant = Variant.RESEARCH;
            if (variant == Variant.RESEARCH)
                Recorder.disabled = false;
            // Loads stored values before the listener is registered, so the fields are current at
            // once rather than only after the first change.
            updatePreferenceCache();
            preferences.registerOnSharedPreferenceChangeListener
                    (preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                            updatePreferenceCache();
                        }
                    });
            if (isShopAndroidMarket())
                storeLink = Uri.parse("market://details?id=si.modula.android.instantheartratf");
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Each read passes the field's current value as its default, so a missing key leaves that
     * field unchanged, while manualclick alone falls back to false. An exception stops the reads
     * partway and is swallowed, leaving the later fields as they were.
     */
    public static void updatePreferenceCache() {
        try {
            heartAnimationEnabled  = preferences.getBoolean("heartAnimationEnabled", heartAnimationEnabled);
            progressAnimationEnabled  = preferences.getBoolean("progressAnimationEnabled", progressAnimationEnabled);
            newAlgorithmEnabled = preferences.getBoolean("useImprovedAlgorithm", newAlgorithmEnabled);
            ppgEnabled = preferences.getBoolean("ppgEnabled", ppgEnabled);
            mmKey = preferences.getString("mmKey", mmKey);
            manualClickStatus = preferences.getBoolean("manualclick", false);
        } catch (Exception ex) {
        }
    }

    public static void setManualClickStatus(boolean value){

        // The field is set first so it is correct before the asynchronous apply lands; that write
        // also fires the listener, which reloads the same value into the cache.
        manualClickStatus = value;

        AppParams.getPreferences().edit().putBoolean("manualclick",value).apply();

    }

    /**
     * True only for version names ending in "m"; initInstance uses it to decide whether to set
     * storeLink, which otherwise stays null.
     */
    public static boolean isShopAndroidMarket() {
        return version.endsWith("m");
    }

    public static SharedPreferences getPreferences(){
        return preferences;
    }
}
