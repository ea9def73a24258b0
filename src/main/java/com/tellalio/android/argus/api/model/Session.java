package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A signed-in user on the server: the user's id and the access token that signs the calls.
 */
public class Session {
    private final String mUserId;
    private String mAccessToken;

    @JsonCreator
    public Session(@JsonProperty("userId") String userId, @JsonProperty("accessToken") String accessToken) {
        mUserId = userId;
        mAccessToken = accessToken;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("accessToken")
    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
