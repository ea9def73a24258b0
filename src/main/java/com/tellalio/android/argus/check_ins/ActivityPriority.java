/*
 * Orders check-in kinds by how recently each was logged, so sorting a collection of them puts the
 * most recently used kind first. Type and subtype only break ties between equal times.
 */
package com.tellalio.android.argus.check_ins;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * How recently the user logged one kind of check-in (type and subtype): the most recent comes first.
 */
public class ActivityPriority implements Comparable<ActivityPriority> {

    private final String mType;
    private final String mSubtype;
    private final long mLatestTimestamp;

    public ActivityPriority(String type, @Nullable String subtype, long latestTimestamp) {
        mType = type;
        mSubtype = subtype;
        mLatestTimestamp = latestTimestamp;
    }

    public String getType() {
        return mType;
    }

    @Nullable
    public String getSubtype() {
        return mSubtype;
    }

    @Override
    public int compareTo(@NonNull ActivityPriority other) {
        // The arguments are swapped so that the larger timestamp sorts first: with this at 2000
        // and other at 1000, Long.compare(1000, 2000) gives -1. On equal times the "type-subtype"
        // strings decide, and a null subtype reads as "null", so kinds logged at the same moment
        // are ordered by name rather than tied.
        int byTime = Long.compare(other.mLatestTimestamp, mLatestTimestamp);
        return byTime != 0 ? byTime : (mType + "-" + mSubtype).compareTo(other.mType + "-" + other.mSubtype);
    }
}
