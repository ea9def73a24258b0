package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;

/**
 * Reads the premium status of the session's user.
 */
public class PremiumStatusRequest extends APIRequest<PremiumStatus> {
    public PremiumStatusRequest(Session session) {
        super("GET", "me/premium", PremiumStatus.class, session);
    }
}
