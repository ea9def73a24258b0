package com.tellalio.android.argus.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * Marks the tags of a text in bold: the names and words a notification is about.
 */
public class SpannableTags {
    /**
     * Every place the text holds one of the tags is set in bold; with {@code hashTags} a tag is
     * looked for as written in notes, after a '#' (which is marked with it).
     */
    public static CharSequence build(String text, List<String> tags, boolean hashTags) {
        SpannableString spannable = new SpannableString(text);
        for (String tag : tags) {
            String written = hashTags ? "#" + tag : tag;
            if (written.isEmpty()) {
                continue;
            }
            for (int start = text.indexOf(written); start >= 0; start = text.indexOf(written, start + written.length())) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + written.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
