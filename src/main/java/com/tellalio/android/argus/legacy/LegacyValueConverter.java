package com.tellalio.android.argus.legacy;

/**
 * Abstract class for conversion of legacy key/value entries of type {@link String}
 * to newer domain objects.
 */
abstract class LegacyValueConverter
{
    /**
     * Callers invoke handle only for keys this returns true for.
     */
    abstract boolean handles(String key);

    abstract void handle(String value);
}
