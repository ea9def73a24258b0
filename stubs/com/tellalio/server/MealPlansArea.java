package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Map;

/**
 * Part of the backend stand-in: the meal plans, their recipes and the meal-plan test, as the data
 * the server was given (collections "mealplans" and "recipes", one document per id, and the
 * "mealplantest" collection's document "test").
 */
class MealPlansArea implements BackendServer.Area {
    static final String PLANS = "mealplans";
    static final String RECIPES = "recipes";
    static final String TEST = "mealplantest";

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/api/mealplans", call -> all(call.store().collection(PLANS)));
        server.on("GET", "/api/recipes", call -> all(call.store().collection(RECIPES)));
        server.on("GET", "/api/mealplans/test", call -> {
            JsonNode test = call.store().collection(TEST).get("test");
            if (test == null) {
                throw new BackendServer.HttpError(404, "No meal-plan test");
            }
            return test;
        });
    }

    private static ArrayNode all(Map<String, JsonNode> documents) {
        ArrayNode all = BackendServer.MAPPER.createArrayNode();
        synchronized (documents) {
            all.addAll(documents.values());
        }
        return all;
    }
}
