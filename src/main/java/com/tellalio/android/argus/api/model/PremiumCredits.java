package com.tellalio.android.argus.api.model;

/**
 * The premium months the user earned through referrals and has not redeemed yet.
 */
public class PremiumCredits {
    public int credits;
}
