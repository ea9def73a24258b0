package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend stand-in: one call to an endpoint, with its parameters, body and caller.
 */
public class Call {
    final BackendServer.Handler mHandler;
    private final BackendServer mServer;
    private final HttpExchange mExchange;
    private final Map<String, String> mPathParameters;
    private final byte[] mBody;

    Call(BackendServer server, HttpExchange exchange, BackendServer.Handler handler, Map<String, String> pathParameters, byte[] body) {
        mServer = server;
        mExchange = exchange;
        mHandler = handler;
        mPathParameters = pathParameters;
        mBody = body;
    }

    public Store store() {
        return mServer.getStore();
    }

    /** A {name} segment of the path. */
    public String path(String name) {
        return mPathParameters.get(name);
    }

    /** A query parameter, or null. */
    public String query(String name) {
        Map<String, String> query = new HashMap<>();
        String raw = mExchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return query.get(name);
    }

    public byte[] bytes() {
        return mBody;
    }

    /** The JSON body; an empty object when there is none. */
    public JsonNode json() throws IOException {
        return mBody.length == 0 ? BackendServer.MAPPER.createObjectNode() : BackendServer.MAPPER.readTree(mBody);
    }

    /** The JSON body as an object; 400 when it is something else. */
    public ObjectNode object() throws IOException {
        JsonNode json = json();
        if (!json.isObject()) {
            throw new BackendServer.HttpError(400, "A JSON object is expected");
        }
        return (ObjectNode) json;
    }

    /** The account whose access token signs the call; 401 when none does. */
    public Store.Account account() {
        String token = token();
        Store.Account account = token == null ? null : store().accountForToken(token);
        if (account == null) {
            throw new BackendServer.HttpError(401, "Not signed in");
        }
        return account;
    }

    /** The access token that signs the call, or null. */
    public String token() {
        String authorization = mExchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null || !authorization.startsWith("Bearer ") ? null : authorization.substring("Bearer ".length());
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
