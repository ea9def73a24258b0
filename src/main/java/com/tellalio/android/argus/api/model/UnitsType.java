package com.tellalio.android.argus.api.model;

/**
 * The units the user sees weights and lengths in.
 */
public enum UnitsType {
    METRIC, IMPERIAL
}
