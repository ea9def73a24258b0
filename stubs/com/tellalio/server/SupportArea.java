package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in: the support pages of the app's website, the knowledge base and the
 * suggestion form. A sent suggestion is kept in the "suggestions" collection.
 */
class SupportArea implements BackendServer.Area {
    static final String SUGGESTIONS = "suggestions";

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/knowledge-base", call -> page("Knowledge base",
                "<h3>How do I measure my heart rate?</h3><p>Cover the camera lens with a fingertip and hold still until the measurement ends.</p>"
                        + "<h3>Why did the measurement fail?</h3><p>Press lightly, keep the finger still and measure in a lit place.</p>"));
        server.on("GET", "/suggestions", call -> {
            String text = call.query("text");
            if (text == null) {
                return page("Give a suggestion", "<form><textarea name=\"text\"></textarea><br><input type=\"submit\" value=\"Send\"></form>");
            }
            Map<String, JsonNode> suggestions = call.store().collection(SUGGESTIONS);
            synchronized (suggestions) {
                suggestions.put(UUID.randomUUID().toString(), BackendServer.MAPPER.getNodeFactory().textNode(text));
            }
            return page("Thank you", "<p>Your suggestion has been sent.</p>");
        });
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }
}
