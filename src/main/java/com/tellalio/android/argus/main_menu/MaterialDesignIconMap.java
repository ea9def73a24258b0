package com.tellalio.android.argus.main_menu;

/**
 * The Material Design icons that toolbars and the search use, by name: each is a character of
 * the icon font (R.string.font_path_argus_set).
 */
public class MaterialDesignIconMap extends IconMap {
    private static final MaterialDesignIconMap sInstance = new MaterialDesignIconMap();

    private MaterialDesignIconMap() {
        mIcons.put("arrow_left", "\u2190");
        mIcons.put("magnify", "\u26B2");
        mIcons.put("close", "\u2715");
    }

    public static MaterialDesignIconMap getInstance() {
        return sInstance;
    }
}
