package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.LoginTokenCodeModel;

/**
 * Asks the server for a one-time login code for the signed-in user.
 */
public class LoginTokenCodeRequest extends APIRequest<LoginTokenCodeModel> {
    public LoginTokenCodeRequest() {
        super("POST", "me/login-token-code", LoginTokenCodeModel.class);
    }
}
