package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A one-time code that lets another app sign in as the current user.
 */
public class LoginTokenCodeModel {
    @JsonProperty("code")
    private String mCode;

    public String getCode() {
        return mCode;
    }
}
