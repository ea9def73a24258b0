package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for insights uri - insights opens the main screen on its insights page.
 */
public class IhrInsightsUriHandler extends MyActivityUriHandler {

    public IhrInsightsUriHandler() {
        super(DeepLinkUtils.AUTHORITY_INSIGHTS, 1);
    }
}
