/*
 * Singleton Consumer that casts each consumed object to Uri and passes it to
 * UriConsumerActions.consumeUri.
 */
package com.tellalio.android.argus.utils;

import android.net.Uri;

final class UriConsumer implements Consumer {
    private static final UriConsumer instance = new UriConsumer();

    private UriConsumer() {
    }

    public static Consumer getInstance() {
        return instance;
    }

    @Override
    public void consume(Object o) {
        // A non-Uri argument throws ClassCastException here, while null passes the cast.
        UriConsumerActions.consumeUri((Uri) o);
    }
}
