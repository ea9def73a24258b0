/*
 * A menu entry titled with the get-premium string; a tap starts PremiumPurchaseActivity from the
 * given activity.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

/**
 * Get premium: opens the premium page.
 */
public class GetPremiumMenuElement extends MenuElement {

    @Override
    public int getTitle() {
        return R.string.menu_get_premium;
    }

    @Override
    public void onClick(Activity activity) {
        PremiumPurchaseActivity.start(activity);
    }
}
