package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Reads the app's remote settings (one JSON object, a member per setting).
 */
public class RemoteSettingsRequest extends APIRequest<ObjectNode> {
    public RemoteSettingsRequest() {
        super("GET", "settings", ObjectNode.class);
    }

    @Override
    public boolean needsSession() {
        return false;
    }
}
