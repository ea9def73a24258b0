package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for challenge uri - challenge opens the main screen (thin form; [O] gives it the
 * challenge pages).
 */
public class ChallengeUriHandler extends MyActivityUriHandler {

    public ChallengeUriHandler() {
        super(DeepLinkUtils.AUTHORITY_CHALLENGE, null);
    }
}
