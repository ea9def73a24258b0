package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in: the signed-in user's check-ins (the "checkins" collection, one
 * document per user and remote id). An upload stores each check-in under its remote id, so sending
 * one again replaces it; the server gives it an "id", the "user_id" and an "updated" mark that grows
 * with each write, and "since" reads what was written after a mark.
 */
class CheckInsArea implements BackendServer.Area {
    static final String CHECK_INS = "checkins";

    @Override
    public void register(BackendServer server) {
        server.on("POST", "/api/checkins", call -> {
            Store.Account account = call.account();
            JsonNode body = call.json();
            if (!body.isArray()) {
                throw new BackendServer.HttpError(400, "A JSON array of check-ins is expected");
            }
            Map<String, JsonNode> checkIns = call.store().collection(CHECK_INS);
            ArrayNode stored = BackendServer.MAPPER.createArrayNode();
            synchronized (checkIns) {
                long updated = lastUpdated(checkIns);
                for (JsonNode checkIn : body) {
                    String remoteId = checkIn.path("remoteid").asText("");
                    if (!checkIn.isObject() || remoteId.isEmpty() || checkIn.path("type").asText("").isEmpty()) {
                        throw new BackendServer.HttpError(400, "A check-in needs a type and a remoteid");
                    }
                    String key = account.id + "/" + remoteId;
                    JsonNode old = checkIns.get(key);
                    ObjectNode copy = ((ObjectNode) checkIn).deepCopy()
                            .put("id", old != null ? old.get("id").asText() : UUID.randomUUID().toString())
                            .put("user_id", account.id)
                            .put("updated", ++updated);
                    checkIns.remove(key);
                    checkIns.put(key, copy);
                    stored.add(copy);
                }
            }
            return stored;
        });
        server.on("GET", "/api/checkins", call -> {
            Store.Account account = call.account();
            long since = call.query("since") != null ? Long.parseLong(call.query("since")) : 0;
            List<JsonNode> newer = new ArrayList<>();
            Map<String, JsonNode> checkIns = call.store().collection(CHECK_INS);
            synchronized (checkIns) {
                for (JsonNode checkIn : checkIns.values()) {
                    if (account.id.equals(checkIn.get("user_id").asText()) && checkIn.get("updated").asLong() > since) {
                        newer.add(checkIn);
                    }
                }
            }
            newer.sort(Comparator.comparingLong(checkIn -> checkIn.get("updated").asLong()));
            return newer;
        });
    }

    private static long lastUpdated(Map<String, JsonNode> checkIns) {
        long last = 0;
        for (JsonNode checkIn : checkIns.values()) {
            last = Math.max(last, checkIn.get("updated").asLong());
        }
        return last;
    }
}
