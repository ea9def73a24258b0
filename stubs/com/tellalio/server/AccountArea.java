package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * Part of the backend stand-in: accounts, sessions, the profile, premium status, pictures and
 * one-time login codes.
 */
class AccountArea implements BackendServer.Area {
    static final String PICTURES = "pictures";

    @Override
    public void register(BackendServer server) {
        server.on("POST", "/api/users", call -> {
            ObjectNode body = call.object();
            String email = body.path("email").asText("").trim();
            String password = body.path("password").asText("");
            if (email.isEmpty() || password.isEmpty()) {
                throw new BackendServer.HttpError(400, "E-mail and password are needed");
            }
            Store.Account account = call.store().createAccount(email, password);
            if (account == null) {
                throw new BackendServer.HttpError(409, "There is already an account for " + email);
            }
            return session(call, account);
        });
        server.on("POST", "/api/sessions", call -> {
            ObjectNode body = call.object();
            Store.Account account = call.store().checkPassword(body.path("email").asText("").trim(), body.path("password").asText(""));
            if (account == null) {
                throw new BackendServer.HttpError(401, "Wrong e-mail or password");
            }
            return session(call, account);
        });
        server.on("DELETE", "/api/sessions/current", call -> {
            call.account();
            call.store().revokeToken(call.token());
            return null;
        });
        server.on("GET", "/api/me/profile", call -> call.account().profile);
        server.on("PUT", "/api/me/profile", call -> {
            Store.Account account = call.account();
            account.profile = call.object().put("id", account.id).put("email", account.email);
            return account.profile;
        });
        server.on("GET", "/api/me/premium", call -> call.account().premium);
        server.on("POST", "/api/me/login-token-code", call -> {
            String code = UUID.randomUUID().toString().substring(0, 8);
            call.store().collection("loginCodes").put(code, BackendServer.MAPPER.valueToTree(call.account().id));
            return BackendServer.MAPPER.createObjectNode().put("code", code);
        });
        server.on("GET", "/api/users/{id}/{kind}", call -> {
            JsonNode picture = call.store().collection(PICTURES).get(call.path("id") + "/" + call.path("kind"));
            if (picture == null) {
                throw new BackendServer.HttpError(404, "No picture");
            }
            return picture.binaryValue();
        });
        server.on("PUT", "/api/users/{id}/{kind}", call -> {
            if (!call.account().id.equals(call.path("id"))) {
                throw new BackendServer.HttpError(403, "Not your picture");
            }
            call.store().collection(PICTURES).put(call.path("id") + "/" + call.path("kind"),
                    BackendServer.MAPPER.getNodeFactory().binaryNode(call.bytes()));
            return null;
        });
    }

    private static ObjectNode session(Call call, Store.Account account) {
        return BackendServer.MAPPER.createObjectNode().put("userId", account.id).put("accessToken", call.store().newToken(account));
    }
}
