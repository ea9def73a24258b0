/*
 * Opens the premium purchase screen only when an app-scheme link has the asset authority and
 * exactly the purchase path, both compared without case. Every other uri returns false, including
 * one with another asset path.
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
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Handler for premium page uri - asset/purchase opens the premium page.
 */
public class PremiumPageUriHandler implements UriHandler {

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        // getPath() keeps the leading slash, so the constant is given one before comparing. A
        // trailing slash or a deeper path does not match.
        if (DeepLinkUtils.isAppScheme(uri) && DeepLinkUtils.AUTHORITY_ASSET.equalsIgnoreCase(uri.getAuthority())
                && ("/" + DeepLinkUtils.AUTHORITY_ASSET_PURCHASE).equalsIgnoreCase(uri.getPath())) {
            ContextUtils.startActivity(context, new Intent(context, PremiumPurchaseActivity.class), startBundle);
            rv = true;
        }
        return rv;
    }
}
