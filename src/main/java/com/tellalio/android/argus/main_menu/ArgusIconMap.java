package com.tellalio.android.argus.main_menu;

/**
 * The app's icons by name: each is a character of the icon font (R.string.font_path_argus_set)
 * that CenteredCustomFontView, NavigationItem and NotificationBadge draw. Activity definitions
 * name theirs (heartrate, water ...).
 */
public class ArgusIconMap extends IconMap {
    private static final ArgusIconMap sInstance = new ArgusIconMap();

    private ArgusIconMap() {
        mIcons.put("argus_logo", "\u2665");
        mIcons.put("lock", "\u2605");
        mIcons.put("close", "\u2715");
        mIcons.put("cancel", "\u2298");
        mIcons.put("knowledge_base", "\u2139");
        mIcons.put("technical_suggestion", "\u270E");
        mIcons.put("report_bug", "\u26A0");
        mIcons.put("argus-add-challenge", "\u2691");
        mIcons.put("argus-fb-custom", "f");
        mIcons.put("measureicon", "\u2764");
        mIcons.put("insightsicon", "\u223F");
        mIcons.put("mealplans", "\u2615");
        mIcons.put("heartrate", "\u2665");
        mIcons.put("water", "\u2602");
        mIcons.put("status", "\u263A");
        mIcons.put("food", "\u2668");
        mIcons.put("workout", "\u2692");
        mIcons.put("run", "\u2197");
        mIcons.put("walking", "\u2192");
        mIcons.put("sleepreport", "\u263E");
    }

    public static ArgusIconMap getInstance() {
        return sInstance;
    }
}
