package com.tellalio.android.argus.db;

/**
 * What a statistic is computed from.
 */
public enum StatisticType {
    VALUE
}
