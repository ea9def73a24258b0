package com.tellalio.android.argus.utils;

import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rule a notification's message is drawn by: every place a tag stands is bold. */
@RunWith(RobolectricTestRunner.class)
public class SpannableTagsTest {
    private static List<String> boldParts(CharSequence text) {
        Spanned spanned = (Spanned) text;
        List<String> parts = new ArrayList<>();
        for (StyleSpan span : spanned.getSpans(0, text.length(), StyleSpan.class)) {
            parts.add(spanned.getSpanStart(span) + ":" + text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
        }
        parts.sort(null);
        return parts;
    }

    @Test
    public void tagsAreBoldWhereverTheyStandAndHashTagsWithTheirHash() {
        String message = "Anna liked your #run, Anna";
        List<String> tags = Arrays.asList("Anna", "run");
        assertEquals(Arrays.asList("0:Anna", "17:run", "22:Anna"), boldParts(SpannableTags.build(message, tags, false)));
        assertEquals(Arrays.asList("16:#run"), boldParts(SpannableTags.build(message, tags, true)));
    }
}
