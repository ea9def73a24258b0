package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "aps" (or "data") part of a push: the message shown and the link it opens.
 */
public class Aps {
    @JsonProperty("alert")
    private String mAlert;
    @JsonProperty("url")
    private String mURL;

    public String getAlert() {
        return mAlert;
    }

    public String getURL() {
        return mURL;
    }
}
