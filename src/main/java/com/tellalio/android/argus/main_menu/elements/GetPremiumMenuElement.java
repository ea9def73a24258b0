package com.tellalio.android.argus.main_menu.elements;

/**
 * Get premium: opens the premium page.
 */
public class GetPremiumMenuElement extends MenuElement {
}
