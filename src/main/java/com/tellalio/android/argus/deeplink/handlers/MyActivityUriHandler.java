/*
 * Opens the main screen when an app-scheme link's authority matches the configured one, optionally
 * with a pager page selected. The public constructor matches the my-activity authority and leaves
 * the page unset. Subclasses pass their own authority and page index through the protected
 * constructor.
 */
package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.IntentConstants;

/**
 * Handler for myactivity uri; for its subclasses, the uri of their authority, opening MainActivity
 * on their page.
 */
public class MyActivityUriHandler implements UriHandler {

    /**
     * Matched case-insensitively against the uri authority.
     */
    private final String mAuthority;
    /**
     * Null leaves the main screen on its own default page, because no page extra is added.
     */
    @Nullable
    private final Integer mPage;

    public MyActivityUriHandler() {
        this(DeepLinkUtils.AUTHORITY_MY_ACTIVITY, null);
    }

    protected MyActivityUriHandler(String authority, @Nullable Integer page) {
        mAuthority = authority;
        mPage = page;
    }

    @Override
    public boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle) {
        boolean rv = false;
        if (DeepLinkUtils.isAppScheme(uri) && mAuthority.equalsIgnoreCase(uri.getAuthority())) {
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TASK with NEW_TASK discards the existing back stack, so the main screen starts
            // as the only screen of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (mPage != null) {
                intent.putExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, mPage.intValue());
            }
            ContextUtils.startActivity(context, intent, startBundle);
            rv = true;
        }
        return rv;
    }
}
