/*
 * Opens web addresses in the app's full-screen web view: http and https links as given, and
 * app-scheme secureweb links rebuilt as https addresses.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;

/**
 * Handler for web uris - http and https addresses, and secureweb/[host]/[path] for its https
 * address, open in the app's web view.
 */
public class WebUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.SCHEME_HTTP.equalsIgnoreCase(uri.getScheme()) || DeepLinkUtils.SCHEME_HTTPS.equalsIgnoreCase(uri.getScheme())) {
            // Neither branch uses the context or the start bundle.
            FullScreenWebViewActivity.start(uri, true);
            rv = true;
        } else if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_SECUREWEB.equalsIgnoreCase(uri.getAuthority())
                && uri.getEncodedPath() != null && uri.getEncodedPath().length() > 1) {
            FullScreenWebViewActivity.start(Uri.parse(DeepLinkUtils.SCHEME_HTTPS + ":/" + uri.getEncodedPath()), true);
            rv = true;
        }
        return rv;
    }
}
