/*
 * Takes the legacy access token entry and stores it on the default session. If no default session
 * exists yet, it creates one with an empty user id.
 */
package com.tellalio.android.argus.legacy;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;

/**
 * Converts old access tokens to new domain object representing user's session -
 * {@link Session}.
 */
class TokenConverter extends LegacyValueConverter
{
    @Override
    boolean handles(String key)
    {
        // Exact, case-sensitive key match.
        return "com.tellalio.auth.access_token".equals(key);
    }

    @Override
    void handle(String accessToken)
    {
        Session globalSession = SessionController.getDefaultSession();
        if (globalSession == null)
        {
            String userId = "";
            globalSession = new Session(userId, accessToken);
            SessionController.setDefaultSession(globalSession);
        }
        else
        {
            // An existing session keeps its user id; only the token changes.
            globalSession.setAccessToken(accessToken);
        }
    }
}
