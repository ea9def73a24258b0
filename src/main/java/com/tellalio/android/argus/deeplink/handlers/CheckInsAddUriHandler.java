/*
 * Handles app-scheme links with authority "checkins" and path "/add" in three modes, tried in
 * order. A "json" query parameter sends a valued check-in straight to the sync service without
 * opening a screen. Otherwise a "type" parameter opens the screen for that type's activity
 * definition, or the completion flow for status and food. With neither parameter, the selection
 * screen opens. The result is true only when something was started or sent.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.SelectActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Handler for checkin add uri - checkins/add.
 * And checkin with value uri - checkins/add?json={"type":...,"subtype":...,"value":...}
 */
public class CheckInsAddUriHandler implements UriHandler {

    /**
     * Compared case-insensitively with the whole path, so "/ADD" matches but "/add/extra" does
     * not.
     */
    private static final String SLASH_PATH_ADD = "/add";
    private static final String LOG_TAG = "CheckInsUriHandler";

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && "checkins".equalsIgnoreCase(uri.getAuthority())
                && SLASH_PATH_ADD.equalsIgnoreCase(uri.getPath())) {
            // All four parameters are read up front; when both "json" and "type" are present,
            // "json" wins and the others are ignored.
            String jsonObject = uri.getQueryParameter("json");
            String type = uri.getQueryParameter("type");
            String subtype = uri.getQueryParameter("subtype");
            String addWay = uri.getQueryParameter("addway");
            if (jsonObject != null) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode jsonNode = mapper.readTree(jsonObject);
                    // get returns null for an absent key, so a missing "type" or "value" throws
                    // here and ends in the catch below; path returns a missing node instead, so an
                    // absent "subtype" yields null.
                    String checkInType = jsonNode.get("type").asText();
                    String checkInSubtype = jsonNode.path("subtype").asText(null);
                    double checkInValue = jsonNode.get("value").asDouble();
                    // For json={"type":"weight","value":72.5} this sends type "weight", a null
                    // subtype and 72.5.
                    sendCheckInWithValue(context, checkInType, checkInSubtype, checkInValue);
                    rv = true;
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Error sending check in with value!", t);
                }
            } else if (type != null) {
                // The "activity" type and the catch-all branch below do the same lookup of a
                // definition by type and subtype.
                if ("activity".equals(type)) {
                    ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
                    if (activityDefinition != null) {
                        Intent intent = new Intent(context, UserActivityResolverActivity.class);
                        intent.putExtra("ACTIVITY DEFINITION", activityDefinition);
                        if (addWay != null) {
                            // Only "log" selects the LOG tab; any other addway, such as "record"
                            // or "x", selects RECORD, and no addway adds no tab extra.
                            intent.putExtra("TAB", "log".equals(addWay) ? "LOG" : "RECORD");
                        }
                        ContextUtils.startActivity(context, intent, startBundle);
                        rv = true;
                    } else {
                        Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subtype + "\"!");
                    }
                } else if ("status".equals(type) || "food".equals(type)) {
                    // Status and food skip the definition lookup and ignore subtype, addway,
                    // context and startBundle.
                    CompletionActivity.startAndCreateCheckIn(type, null);
                    rv = true;
                } else {
                    // Any other type needs a matching definition; without one the error is logged
                    // and the result stays false.
                    ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
                    if (activityDefinition != null) {
                        Intent intent = new Intent(context, UserActivityResolverActivity.class);
                        intent.putExtra("ACTIVITY DEFINITION", activityDefinition);
                        if (addWay != null) {
                            intent.putExtra("TAB", "log".equals(addWay) ? "LOG" : "RECORD");
                        }
                        ContextUtils.startActivity(context, intent, startBundle);
                        rv = true;
                    } else {
                        Log.e(LOG_TAG, "ActivityDefinition not found for type \"" + type + "\" and subtype \"" + subtype + "\"!");
                    }
                }
            } else {
                // With no json and no type, the selection screen is brought forward: CLEAR_TOP
                // with SINGLE_TOP reuses an existing instance in the task and removes the screens
                // above it, and addway is passed through as given.
                Intent intent = new Intent(context, SelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (addWay != null) {
                    intent.putExtra("addway", addWay);
                }
                ContextUtils.startActivity(context, intent, startBundle);
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Builds the check-in and hands it to the sync service with the INSERT action, so the insert
     * happens in the service rather than here.
     */
    private static void sendCheckInWithValue(
            Context context, String type, String subType, double value) {
        CheckIn checkIn = new CheckIn(type, subType);
        checkIn.setValue(value);
        Intent syncServiceIntent = new Intent(context, CheckInsSyncService.class);
        syncServiceIntent.putExtra("ACTION TYPE",
                "INSERT");
        syncServiceIntent.putExtra("CHECK IN", checkIn);
        context.startService(syncServiceIntent);
    }
}
