package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The preset of an activity that is logged in one tap: the value its check-in gets.
 */
public class TemplateDefinition {

    private final double mValue;

    @JsonCreator
    public TemplateDefinition(@JsonProperty("value") double value) {
        mValue = value;
    }

    public double getValue() {
        return mValue;
    }
}
