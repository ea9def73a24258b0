package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in with e-mail and password, or creates the account first; the answer is the new session.
 */
public class LoginRequest extends APIRequest<Session> {
    private final Map<String, String> mBody = new HashMap<>();

    public LoginRequest(String email, String password, boolean createAccount) {
        super("POST", createAccount ? "users" : "sessions", Session.class);
        mBody.put("email", email);
        mBody.put("password", password);
    }

    @Override
    public Object getBody() {
        return mBody;
    }

    @Override
    public boolean needsSession() {
        return false;
    }
}
