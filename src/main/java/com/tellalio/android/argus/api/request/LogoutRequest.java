package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.Session;

/**
 * Ends the given session on the server (it is no longer the default one when this runs).
 */
public class LogoutRequest extends APIRequest<Boolean> {
    public LogoutRequest(Session session) {
        super("DELETE", "sessions/current", Boolean.class, session);
    }
}
