package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Part of the backend stand-in: the app's remote settings, as the data the server was given (the
 * "settings" collection: one document per setting name).
 */
class SettingsArea implements BackendServer.Area {
    static final String SETTINGS = "settings";

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/api/settings", call -> {
            ObjectNode settings = BackendServer.MAPPER.createObjectNode();
            Map<String, JsonNode> held = call.store().collection(SETTINGS);
            synchronized (held) {
                settings.setAll(held);
            }
            return settings;
        });
    }
}
