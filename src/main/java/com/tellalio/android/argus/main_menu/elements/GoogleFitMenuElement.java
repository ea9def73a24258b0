package com.tellalio.android.argus.main_menu.elements;

/**
 * Google Fit: connects step counting to Google Fit.
 */
public class GoogleFitMenuElement extends MenuElement {
}
