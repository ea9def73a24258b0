package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.support.annotation.StringRes;

/**
 * One entry of the profile settings menu.
 */
public abstract class MenuElement {

    public abstract @StringRes int getTitle();

    public abstract void onClick(Activity activity);
}
