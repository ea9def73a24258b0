/*
 * Keeps a single Jackson ObjectMapper for all callers. Unknown JSON properties are ignored rather
 * than failing the read.
 */
package com.tellalio.android.argus.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One shared Jackson mapper for the app's JSON.
 */
public class ObjectMapperProvider {
    private static final ObjectMapper sJsonInstance = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getSharedJsonInstance() {
        return sJsonInstance;
    }
}
