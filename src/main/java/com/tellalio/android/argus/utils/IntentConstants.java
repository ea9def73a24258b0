package com.tellalio.android.argus.utils;

/**
 * Keys of the extras that screens hand to each other.
 */
public class IntentConstants {
    /** An int extra: the page MainActivity's pager opens on. */
    public static final String VIEW_PAGER_CURRENT_ITEM = "view_pager_current_item";
}
