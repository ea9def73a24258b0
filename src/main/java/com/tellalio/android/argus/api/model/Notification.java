/*
 * Maps a push payload to an object whose fields are set once. Jackson builds it through the
 * annotated constructor, and the field annotations give the same JSON names when it is written
 * back. The constructor swaps absent tag and image lists for empty ones, so callers can iterate
 * them without null checks.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A received push notification; tags and images are never null.
 */
public class Notification {
    @JsonProperty("type")
    private final String mType;
    @JsonProperty("subtype")
    private final String mSubtype;
    @JsonProperty("from")
    private final String mFrom;
    @JsonProperty("ts")
    private final long mTimestamp;
    @JsonProperty("url")
    private final String mURL;
    @JsonProperty("tags")
    private final List<String> mTags;
    /**
     * Kept for serialization only; no getter reads the timeout.
     */
    @JsonProperty("timeout")
    private final long mTimeout;
    @JsonProperty("images")
    private final List<String> mImages;
    /**
     * The aps part stays null when the payload has none; unlike the lists, it is not replaced.
     */
    @JsonProperty("aps")
    private final Aps mAps;

    @JsonCreator
    public Notification(@JsonProperty("type") String type, @JsonProperty("subtype") String subtype,
                        @JsonProperty("from") String from, @JsonProperty("ts") long ts, @JsonProperty("url") String url,
                        @JsonProperty("tags") List<String> tags, @JsonProperty("timeout") long timeout,
                        @JsonProperty("images") List<String> images, @JsonProperty("aps") Aps aps) {
        mType = type;
        mSubtype = subtype;
        mFrom = from;
        mTimestamp = ts;
        mURL = url;
        mTags = tags != null ? tags : new ArrayList<>();
        mTimeout = timeout;
        mImages = images != null ? images : new ArrayList<>();
        mAps = aps;
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public String getFrom() {
        return mFrom;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getURL() {
        return mURL;
    }

    public List<String> getTags() {
        return mTags;
    }

    public List<String> getImages() {
        return mImages;
    }

    public Aps getAps() {
        return mAps;
    }

    @Override
    public String toString() {
        // Lists only the scalar fields; tags, timeout, images and the aps part are left out.
        return "Notification{type=" + mType + ", subtype=" + mSubtype + ", from=" + mFrom + ", ts=" + mTimestamp
                + ", url=" + mURL + "}";
    }
}
