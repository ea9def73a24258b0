package com.tellalio.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Part of the backend stand-in: the soundscape catalogue, as the data the server was given (the
 * "soundscapes" collection: per id a title, the name of the audio file and the zip that holds it,
 * in "zip"). The list gives each one's zip address instead of the zip.
 */
class SoundscapesArea implements BackendServer.Area {
    static final String SOUNDSCAPES = "soundscapes";

    @Override
    public void register(BackendServer server) {
        server.on("GET", "/api/soundscapes", call -> {
            ArrayNode list = BackendServer.MAPPER.createArrayNode();
            Map<String, JsonNode> held = call.store().collection(SOUNDSCAPES);
            synchronized (held) {
                for (Map.Entry<String, JsonNode> soundscape : held.entrySet()) {
                    ObjectNode item = soundscape.getValue().deepCopy();
                    item.remove("zip");
                    list.add(item.put("url", "/api/soundscapes/" + soundscape.getKey() + "/zip"));
                }
            }
            return list;
        });
        server.on("GET", "/api/soundscapes/{id}/zip", call -> {
            JsonNode soundscape = call.store().collection(SOUNDSCAPES).get(call.path("id"));
            if (soundscape == null) {
                throw new BackendServer.HttpError(404, "No soundscape " + call.path("id"));
            }
            return soundscape.get("zip").binaryValue();
        });
    }
}
