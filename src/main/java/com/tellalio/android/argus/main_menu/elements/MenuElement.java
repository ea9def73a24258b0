package com.tellalio.android.argus.main_menu.elements;

/**
 * One entry of the profile settings menu.
 */
public abstract class MenuElement {
}
