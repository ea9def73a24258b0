/*
 * Turns an app-scheme share link into a system chooser for sending plain text, with the url query
 * parameter as that text. A share link without that parameter starts nothing and returns false, so
 * a true result needs both the authority and the parameter.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for share uri - share?url=[address] offers the address to the apps that share text.
 */
public class ShareUrlHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_SHARE.equalsIgnoreCase(uri.getAuthority())) {
            // getQueryParameter returns the decoded value, or null when the parameter is absent.
            // An empty value is still shared.
            String url = uri.getQueryParameter("url");
            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser gets no title (null), and the start bundle goes with it.
                ContextUtils.startActivity(context, Intent.createChooser(intent, null), startBundle);
                rv = true;
            }
        }
        return rv;
    }
}
