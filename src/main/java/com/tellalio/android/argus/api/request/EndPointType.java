package com.tellalio.android.argus.api.request;

/**
 * The kinds of server objects that have comments and likes, named by their path on the server.
 */
public enum EndPointType {
    CHECK_IN("checkins");

    private final String mPath;

    EndPointType(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
