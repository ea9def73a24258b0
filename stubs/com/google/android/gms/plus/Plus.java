package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+ (play-services-plus, not served): the account API the sign-out calls. This
 * build keeps no Google+ account, so there is nothing to clear.
 */
public final class Plus {
    public static final Account AccountApi = googleApiClient -> {
        // no default account is kept
    };

    /** The Google+ account API. */
    public interface Account {
        void clearDefaultAccount(GoogleApiClient googleApiClient);
    }

    private Plus() {
    }
}
