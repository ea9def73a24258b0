/*
 * Holds consumeUri, the package-private target that UriConsumer calls.
 */
package com.tellalio.android.argus.utils;

import android.net.Uri;

public class UriConsumerActions<T>  {

    static void consumeUri(final Uri uri) {
        // Intentionally does nothing.
    }

}
