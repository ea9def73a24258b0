package com.tellalio.android.argus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a note into its text and its hash tags ("felt great #running #morning"): the tags are
 * the words after a '#', each once, in the order written; the text is what is left, each tag taken
 * out with the space before it.
 */
public class TagExtractor {
    private static final Pattern TAG = Pattern.compile("\\s*#(\\w+)");

    /** A note split in two. */
    public static class Result {
        /** The note without its tags; null for no note. */
        public final String withoutTags;
        /** The tags, without their '#'. */
        public final List<String> tags;

        Result(String withoutTags, List<String> tags) {
            this.withoutTags = withoutTags;
            this.tags = tags;
        }
    }

    public Result extractTags(String note) {
        if (note == null) {
            return new Result(null, new ArrayList<String>());
        }
        Set<String> tags = new LinkedHashSet<>();
        Matcher matcher = TAG.matcher(note);
        while (matcher.find()) {
            tags.add(matcher.group(1));
        }
        String withoutTags = matcher.replaceAll("").replaceAll("\\s+", " ").trim();
        return new Result(withoutTags, new ArrayList<>(tags));
    }
}
