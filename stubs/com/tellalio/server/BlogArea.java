package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Part of the backend stand-in: the blog's articles, as the data the server was given (the
 * "articles" collection: per id a title, thumbnailImage, permalinks and tags). GET /api/blog?tag=&limit=
 * answers {"pages": [...]}: the first "limit" articles with the tag, in id order.
 */
class BlogArea implements BackendServer.Area {
    static final String ARTICLES = "articles";

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/api/blog", call -> {
            String tag = call.query("tag");
            int limit = Integer.parseInt(call.query("limit"));
            ArrayNode pages = BackendServer.MAPPER.createArrayNode();
            Map<String, JsonNode> held = call.store().collection(ARTICLES);
            synchronized (held) {
                held.keySet().stream().sorted().map(held::get)
                        .filter(article -> tag == null || article.path("tags").toString().contains('"' + tag + '"'))
                        .limit(limit)
                        .forEach(pages::add);
            }
            ObjectNode answer = BackendServer.MAPPER.createObjectNode();
            answer.set("pages", pages);
            return answer;
        });
    }
}
