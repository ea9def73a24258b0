package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Part of the backend stand-in: likes and comments of a check-in (the "social" collection, one
 * document per check-in id: {"likes": [user ids], "comments": [{"user_id", "text"}]}). A POST with
 * {"like": true} adds the caller's like once; one with {"comment": text} adds a comment.
 */
class SocialArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/api/checkins/{id}/social", call -> {
            call.account();
            return social(call);
        });
        server.on("POST", "/api/checkins/{id}/social", call -> {
            Store.Account account = call.account();
            ObjectNode body = call.object();
            synchronized (call.store()) {
                ObjectNode social = social(call);
                ArrayNode likes = (ArrayNode) social.get("likes");
                if (body.path("like").asBoolean() && !likes.toString().contains("\"" + account.id + "\"")) {
                    likes.add(account.id);
                }
                if (!body.path("comment").asText("").isEmpty()) {
                    ((ArrayNode) social.get("comments")).addObject().put("user_id", account.id).put("text", body.get("comment").asText());
                }
                return social;
            }
        });
    }

    private static ObjectNode social(Call call) {
        Map<String, JsonNode> socials = call.store().collection("social");
        synchronized (call.store()) {
            return (ObjectNode) socials.computeIfAbsent(call.path("id"), id -> {
                ObjectNode social = BackendServer.MAPPER.createObjectNode();
                social.putArray("likes");
                social.putArray("comments");
                return social;
            });
        }
    }
}
