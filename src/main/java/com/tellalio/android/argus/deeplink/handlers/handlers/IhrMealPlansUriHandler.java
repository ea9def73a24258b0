package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for meal plans uri - mealPlans opens the main screen on its meal plans page.
 */
public class IhrMealPlansUriHandler extends MyActivityUriHandler {

    public IhrMealPlansUriHandler() {
        super(DeepLinkUtils.AUTHORITY_MEALPLANS, 2);
    }
}
