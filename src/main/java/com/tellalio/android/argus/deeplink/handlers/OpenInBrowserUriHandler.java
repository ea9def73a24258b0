package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for open in browser uri - openinbrowser?url=[web address] opens the address in the
 * system's browser instead of the app's web view.
 */
public class OpenInBrowserUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        String url = uri.isHierarchical() ? uri.getQueryParameter("url") : null;
        if (DeepLinkUtils.isAppScheme(uri) && "openinbrowser".equalsIgnoreCase(uri.getAuthority()) && url != null) {
            ContextUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), startBundle);
            rv = true;
        }
        return rv;
    }
}
