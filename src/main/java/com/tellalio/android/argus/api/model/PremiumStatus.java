package com.tellalio.android.argus.api.model;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The user's premium status as the server gives it: whether premium, whether it came from referral
 * awards rather than a subscription, and when it ends.
 */
public class PremiumStatus {
    @JsonProperty("premium")
    private boolean mPremium;
    @JsonProperty("fromAward")
    private boolean mFromAward;
    @JsonProperty("expirationDate")
    private Date mExpirationDate;

    public static boolean isPremium(@Nullable PremiumStatus status) {
        return status != null && status.isPremium();
    }

    public static boolean isPremiumFromAward(@Nullable PremiumStatus status) {
        return isPremium(status) && status.mFromAward;
    }

    public boolean isPremium() {
        return mPremium && (mExpirationDate == null || mExpirationDate.after(new Date()));
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }
}
