package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: everything the server keeps, in memory. Accounts, their access
 * tokens, and named collections of JSON documents for the other areas.
 */
public class Store {
    private final Map<String, Account> mAccountsByEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> mAccountsByToken = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonNode>> mCollections = new ConcurrentHashMap<>();

    /** A user of the server. */
    public static class Account {
        public final String id = UUID.randomUUID().toString();
        public final String email;
        final String mPassword;
        /** The profile as the app last saved it. */
        public volatile ObjectNode profile;
        /** What the premium endpoint answers; every account starts unpaid. */
        public final ObjectNode premium = BackendServer.MAPPER.createObjectNode().put("premium", false);

        Account(String email, String password) {
            this.email = email;
            mPassword = password;
            profile = BackendServer.MAPPER.createObjectNode().put("id", id).put("email", email);
        }
    }

    /** Creates an account; null when the e-mail is taken. */
    public synchronized Account createAccount(String email, String password) {
        if (mAccountsByEmail.containsKey(email)) {
            return null;
        }
        Account account = new Account(email, password);
        mAccountsByEmail.put(email, account);
        return account;
    }

    public Account account(String email) {
        return mAccountsByEmail.get(email);
    }

    /** The account when the password is its own, else null. */
    public Account checkPassword(String email, String password) {
        Account account = mAccountsByEmail.get(email);
        return account != null && account.mPassword.equals(password) ? account : null;
    }

    /** A new access token for the account. */
    public String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        mAccountsByToken.put(token, account);
        return token;
    }

    public Account accountForToken(String token) {
        return mAccountsByToken.get(token);
    }

    public void revokeToken(String token) {
        mAccountsByToken.remove(token);
    }

    /** A named collection of documents by id, in the order they were put; made on first use. */
    public Map<String, JsonNode> collection(String name) {
        return mCollections.computeIfAbsent(name, key -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }
}
