package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons by name, each a character of the icon font (R.string.font_path_argus_set).
 */
abstract class IconMap {
    protected final Map<String, String> mIcons = new HashMap<>();

    /** The character of the named icon; null for a name the map does not hold. */
    public String get(String name) {
        return mIcons.get(name);
    }
}
