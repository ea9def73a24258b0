package com.tellalio.android.argus.authentication;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The Google sign-in of the app: its connected client and its token. Google sign-in is a sign-in
 * service that this build does not offer, so there is no client unless one is handed in.
 */
public class GooglePlusUtils {
    private static final GooglePlusUtils sInstance = new GooglePlusUtils();
    private GoogleApiClient mGoogleApiClient;
    private String mToken = "";

    public static GooglePlusUtils getInstance() {
        return sInstance;
    }

    @Nullable
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
