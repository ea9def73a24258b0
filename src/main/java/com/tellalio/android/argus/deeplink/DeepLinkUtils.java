/*
 * Builds and inspects the app's deep-link URIs. It holds the scheme, authority, path and query-key
 * constants that handlers match against, plus prebuilt URIs for common screens. newCheckInAddUri
 * turns an activity definition into a checkins/add link, carrying the data either as plain type
 * and subtype query parameters or as one JSON parameter. newFeedbackUri fills a fixed form URL
 * with the URL-encoded app version, user data and device model. The two string helpers pull the
 * type/subtype fragment and prefixed key values out of link text. Every member is static and the
 * fields are final, so nothing needs to be set up or called in a given order.
 */
package com.tellalio.android.argus.deeplink;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TemplateDefinition;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;

public final class DeepLinkUtils {

    private static final String LOG_TAG = "DeepLinkUtils";

    // heart rate protocols
    public static final String SCHEME_ANDROID_HEARTRATE_FREE = "si.modula.android.instantheartratf";
    public static final String SCHEME_ANDROID_HEARTRATE_PAID = "com.tellalio.instantheartrate.full";

    public static final String SCHEME_ANDROID_COMPATIBILITY = "com.tellalio.android.argus";
    public static final String SCHEME_COMPATIBILITY = "com.tellalio.iphone.argus";
    /**
     * Every prebuilt URI and builder below uses this scheme, and isAppScheme compares against it
     * ignoring case, so changing it changes every link the app produces.
     */
    public static final String SCHEME = SCHEME_ANDROID_HEARTRATE_FREE;

    // calorie mama protocols
    public static final String SCHEME_ANDROID_CALORIEMAMA = "com.tellalio.android.caloriesbuddy";

    public static final Uri URI_MY_ACTIVITY = Uri.parse(SCHEME + "://myactivity");
    public static final Uri URI_NOTIFICATIONS = Uri.parse(SCHEME + "://notifications");
    public static final Uri URI_NEWS_FEED = Uri.parse(SCHEME + "://newsfeed");
    public static final Uri URI_DISCOVER = Uri.parse(SCHEME + "://discover");
    public static final Uri URI_EMAIL_FRIEND_REQUEST = Uri.parse(SCHEME + "://emailfriendrequest");
    public static final Uri URI_SIGN_OUT = Uri.parse(SCHEME + "://signout");
    public static final Uri URI_DEVICES = Uri.parse(SCHEME + "://devices");
    public static final Uri URI_CALORIES_SETUP = Uri.parse(SCHEME + "://calories/setup");

    /**
     * The authority and path names used here are declared further down, but as compile-time String
     * constants they are inlined, so these URIs are already complete during class initialization.
     * For example, URI_RECORDER_PAUSE is the scheme followed by ://checkins/recorder/pause.
     */
    public static final Uri URI_RECORDER = Uri.parse(SCHEME + "://" + DeepLinkUtils.AUTHORITY_CHECK_INS + "/" + DeepLinkUtils.PATH_RECORDER);
    public static final Uri URI_RECORDER_PAUSE = Uri.parse(SCHEME + "://" + DeepLinkUtils.AUTHORITY_CHECK_INS + "/" + DeepLinkUtils.PATH_RECORDER_PAUSE);
    public static final Uri URI_RECORDER_RESUME = Uri.parse(SCHEME + "://" + DeepLinkUtils.AUTHORITY_CHECK_INS + "/" + DeepLinkUtils.PATH_RECORDER_RESUME);
    public static final Uri URI_RECORDER_STOP = Uri.parse(SCHEME + "://" + DeepLinkUtils.AUTHORITY_CHECK_INS + "/" + DeepLinkUtils.PATH_RECORDER_STOP);

    /**
     * Kept as a format string rather than a Uri because getAddFoodUri fills in the meal value
     * through String.format.
     */
    public static final String URI_ADD_FOOD = SCHEME + "://" + DeepLinkUtils.AUTHORITY_ADD_FOOD + "/?meal=%s";

    public static final Uri URI_ASSETS = Uri.parse(SCHEME + "://" + DeepLinkUtils.AUTHORITY_ASSET);

    public static final Uri WATER_URI = Uri.parse(SCHEME + "://" + DeepLinkUtils.AUTHORITY_WATER);


    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String FILE_SCHEME = "file";

    public static final String AUTHORITY_ACCEPT_FRIEND_REQUEST = "friendRequest";
    public static final String AUTHORITY_ADD_FOOD = "add_food";
    public static final String AUTHORITY_ASSET = "asset";
    public static final String AUTHORITY_ASSET_PURCHASE = "purchase";
    public static final String AUTHORITY_CALORIES = "calories";
    public static final String AUTHORITY_CHALLENGE = "challenge";
    public static final String AUTHORITY_CHECK_IN = "checkin";
    public static final String AUTHORITY_CHECK_INS = "checkins";
    public static final String AUTHORITY_DEVICES = "devices";
    public static final String AUTHORITY_DISCOVER = "discover";
    public static final String AUTHORITY_EMAIL_FRIEND_REQUEST = "emailfriendrequest";
    public static final String AUTHORITY_FRIENDS = "friends";
    public static final String AUTHORITY_GROUP = "group";
    public static final String AUTHORITY_GROUPS = "groups";
    public static final String AUTHORITY_INSIGHTS = "insights";
    public static final String AUTHORITY_MEALPLANS = "mealPlans";
    public static final String AUTHORITY_MY_ACTIVITY = "myactivity";
    public static final String AUTHORITY_NEWS_FEED = "newsfeed";
    public static final String AUTHORITY_NOTIFICATIONS = "notifications";
    public static final String AUTHORITY_SECUREWEB = "secureweb";
    public static final String AUTHORITY_SHARE = "share";
    public static final String AUTHORITY_SIGNOUT = "signout";
    public static final String AUTHORITY_USER = "user";
    public static final String AUTHORITY_WATER = "water";
    public static final String AUTHORITY_SHOW_LAUNCHER_OR_SIGN_IN = "open-launcher-signin";

    public static final String PARAM_USER_ID_KEY = "userid";
    public static final String PARAM_JSON_KEY = "json";
    public static final String PARAM_TYPE_KEY = "type";
    public static final String PARAM_SUBTYPE_KEY = "subtype";
    public static final String PARAM_TAGS_KEY = "tags";
    public static final String PARAM_ADD_WAY_KEY = "addway";


    public static final String PARAM_ADD_WAY_VALUE_LOG = "log";
    public static final String PARAM_ADD_WAY_VALUE_RECORD = "record";


    public static final String PATH_ADD = "add";
    public static final String PATH_FIND = "find";
    public static final String PATH_RECORDER = "recorder";
    public static final String PATH_RECORDER_PAUSE = "recorder/pause";
    public static final String PATH_RECORDER_RESUME = "recorder/resume";
    public static final String PATH_RECORDER_STOP = "recorder/stop";
    public static final String PATH_SETUP = "setup";

    /**
     * A null uri gives false. A relative uri (no scheme, completed later by the resolver) gives
     * true. Otherwise the scheme must equal SCHEME in any letter case, or match one of the two
     * compatibility schemes exactly, with case counting.
     */
    public static boolean isAppScheme(Uri uri) {
        return uri != null && (uri.isRelative() || SCHEME.equalsIgnoreCase(uri.getScheme()) || SCHEME_COMPATIBILITY.equals(uri.getScheme()) || SCHEME_ANDROID_COMPATIBILITY.equals(uri.getScheme()));
    }

    /**
     * Both branches build the scheme with authority checkins and path add. Without a template,
     * type and an optional subtype become query parameters; for example, type walking with no
     * subtype gives ...://checkins/add?type=walking. Any exception is logged and null is returned,
     * including the NullPointerException from a null act. Callers check for that null before
     * launching.
     */
    public static Uri newCheckInAddUri(ActivityDefinition act) {
        Uri uri = null;

        try {
            final Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEME);
            builder.authority(AUTHORITY_CHECK_INS);
            builder.appendPath(PATH_ADD);

            final TemplateDefinition templateDefinition = act.getTemplate();
            if (templateDefinition == null) {
                final String type = act.getType();
                final String subtype = act.getSubtype();

                builder.appendQueryParameter(PARAM_TYPE_KEY, type);
                if (subtype != null) {
                    builder.appendQueryParameter(PARAM_SUBTYPE_KEY, subtype);
                }
            } else {
                final String type = act.getType();
                final String subtype = act.getSubtype();

                // With a template, type, subtype and the template value are serialized by the
                // shared ObjectMapper into a single json query parameter. Uri.Builder URL-encodes
                // that JSON string when it appends it.
                final ObjectNode jsonNode = new ObjectNode(JsonNodeFactory.instance);
                jsonNode.put(PARAM_TYPE_KEY, type);
                if (subtype != null) {
                    jsonNode.put(PARAM_SUBTYPE_KEY, subtype);
                }
                jsonNode.put("value", templateDefinition.getValue());

                final ObjectMapper jsonObjectMapper = ObjectMapperProvider.getSharedJsonInstance();
                final String jsonString = jsonObjectMapper.writeValueAsString(jsonNode);

                builder.appendQueryParameter(PARAM_JSON_KEY, jsonString);
            }

            uri = builder.build();
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not create uri for deep link!", t);
        }

        return uri;
    }

    /**
     * Returns the feedback form URL with four prefilled answers: device model, app version, user
     * email and user id, each URL-encoded as UTF-8. Each value starts as an encoded question mark.
     * It keeps that placeholder when its source is null or when the lookup or encoding fails, so
     * all four fields are always present.
     */
    public static Uri newFeedbackUri(Context context, UserProfile userProfile) {
        final StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("https://docs.google.com/a/company.example/forms/d/FEEDBACK_FORM_ID/viewform?entry.1068777653");

        String versionString = "%3F"; // '?'
        String userEmail = versionString;
        String userId = versionString;
        String deviceModel = versionString;

        //
        // application version
        try {
            // With a null context the version field keeps the placeholder.
            if (context != null) {
                final PackageManager packageManager = context.getPackageManager();
                final PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
                final String versionName = pi.versionName;
                final int buildNo = pi.versionCode;

                // A versionCode of 0 adds a developers-build suffix. For example, versionName 2.1
                // with code 0 becomes 2.1 (developers build), encoded as
                // 2.1+%28developers+build%29 because URLEncoder turns spaces into plus signs.
                if (0 == buildNo) {
                    versionString = URLEncoder.encode(String.format("%s (developers build)", versionName), "UTF-8");
                } else {
                    versionString = URLEncoder.encode(String.format("%s", versionName), "UTF-8");
                }

            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not get version string!", t);
        }

        //
        // user information
        if (userProfile != null) {
            if (userProfile.getEmail() != null) {
                try {
                    userEmail = URLEncoder.encode(userProfile.getEmail(), "UTF-8");
                } catch (Throwable t) { /* ignore */ }
            }

            if (userProfile.getId() != null) {
                try {
                    userId = URLEncoder.encode(userProfile.getId(), "UTF-8");
                } catch (Throwable t) { /* ignore */ }
            }
        }

        //
        // device model
        if (Build.MODEL != null) {
            try {
                deviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
            } catch (Throwable t) { /* ignore */ }
        }

        //
        // add remaining info
        uriBuilder.append("&entry.1643206267&entry.983825130=").append(deviceModel);
        uriBuilder.append("&entry.342734724=").append(versionString);
        uriBuilder.append("&entry.1150846074=").append(userEmail);
        uriBuilder.append("&entry.904675322=").append(userId);

        return Uri.parse(uriBuilder.toString());
    }


    /**
     * Gets a type/subtype part from URI e.g <strong>com.tellalio.iphone.argus://evacuate?activity=1#activity/walking/race</strong>
     *
     * @param urlFragment url fragment.
     * @return part from type and subtype.
     */
    @Nullable
    public static String getTypeSubTypeString(String urlFragment) {
        // Splits on every '#' and returns the last piece only when the split produced at least two
        // pieces. For example, evacuate?activity=1#activity/walking/race gives
        // activity/walking/race. Null or empty input, text without '#', or text like abc# gives
        // null, because String.split drops trailing empty pieces.
        String typeSubtype = null;
        if (!TextUtils.isEmpty(urlFragment)) {
            String[] parts = urlFragment.split("#");
            if (parts.length >= 2) typeSubtype = parts[parts.length - 1];
        }
        return typeSubtype;
    }

    /**
     * Returns the first '&'-separated piece that starts with prefix, with every occurrence of
     * prefix removed from it. For example, prefix type= and part a=1&type=walking give walking.
     * Returns null for a null or empty part, or when no piece starts with prefix.
     */
    @Nullable
    public static String getPrefixFromPart(String prefix, String part) {
        if (!TextUtils.isEmpty(part)) {
            for (String subPart : part.split("&"))
                if (subPart.startsWith(prefix)) return subPart.replace(prefix, "");
        }
        return null;
    }

    /**
     * Creates URI to Add Food View
     *
     * @param meal - meal name that view should be opened with
     * @return add food URI
     */
    public static Uri getAddFoodUri(String meal) {
        // The meal is inserted as given, without URL encoding; for example, breakfast gives the
        // scheme followed by ://add_food/?meal=breakfast.
        return Uri.parse(String.format(URI_ADD_FOOD, meal));
    }
}
