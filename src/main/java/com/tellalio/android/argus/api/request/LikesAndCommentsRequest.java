package com.tellalio.android.argus.api.request;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Reads the likes and comments of a server object ({"likes": [user ids], "comments": [{"user_id",
 * "text"}]}), or adds the user's like or a comment and reads them back.
 */
public class LikesAndCommentsRequest extends APIRequest<JsonNode> {
    private final ObjectNode mBody;

    public LikesAndCommentsRequest(EndPointType endPointType, String id) {
        this(endPointType, id, null);
    }

    /** @param addition {"like": true} or {"comment": text} */
    public LikesAndCommentsRequest(EndPointType endPointType, String id, @Nullable ObjectNode addition) {
        super(addition == null ? "GET" : "POST", endPointType.getPath() + "/" + id + "/social", JsonNode.class);
        mBody = addition;
    }

    public static ObjectNode newComment(String text) {
        return JsonNodeFactory.instance.objectNode().put("comment", text);
    }

    public static ObjectNode newLike() {
        return JsonNodeFactory.instance.objectNode().put("like", true);
    }

    @Override
    public Object getBody() {
        return mBody;
    }
}
