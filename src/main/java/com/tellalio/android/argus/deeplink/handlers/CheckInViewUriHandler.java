/*
 * Opens check-in screens from app-scheme links whose authority is "checkin", taking the check-in
 * id from the first path segment and type and subtype from the fragment. A non-null type other
 * than "drink" opens the detail screen, and a second segment "comments" opens the
 * likes-and-comments screen, so one link can start both; the result is true if either started.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.LikesAndCommentsDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;

import java.util.List;

/**
 * Handler for checkin detail uri - checkin/{checkInId}#type={type}&subtype={subtype}
 */
public class CheckInViewUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && "checkin".equalsIgnoreCase(uri.getAuthority())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0) {
                String checkInId = pathSegments.get(0);
                // query params are in fragment
                String fragment = uri.getFragment();
                // parse the fragment as query URI
                Uri tmpUri = new Uri.Builder().authority("checkin").encodedQuery(fragment).build();

                // Extract the required query parameters
                String type = tmpUri.getQueryParameter("type");
                String subtype = tmpUri.getQueryParameter("subtype");
                // A missing type or "drink" skips the detail screen but does not stop the comments
                // check below.
                if (type != null && !type.equals("drink")) {
                    CheckinDetailActivity.start(context, type, subtype, checkInId,
                            null, startBundle);
                    rv = true;
                }

                // This check does not depend on the one above, and it passes type and subtype on
                // even when they are null.
                if (pathSegments.size() > 1 && pathSegments.get(1).equals("comments")) {
                    LikesAndCommentsDetailsActivity.startFromEndPoint(EndPointType.CHECK_IN,
                            checkInId, type, subtype, null, context, startBundle);
                    rv = true;
                }
            }
        }
        return rv;
    }
}
