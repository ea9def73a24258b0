package com.tellalio.android.argus.api.model;

import java.util.Date;
import java.util.List;

/**
 * A page of the user's referral history: the friends who joined through the user's link.
 */
public class ReferralHistory {
    public List<Entry> data;

    /** One friend who joined. */
    public static class Entry {
        public String email;
        public Date date;
    }
}
