/*
 * Notifies its consumer on one challenge's page, "/challenges/" plus digits;
 * "/challenges/7/invite" does not match, since the whole path must match.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * A single challenge's page: /challenges/{id}.
 */
public class SimpleChallengePageUrlInterceptor extends UrlInterceptor {

    public SimpleChallengePageUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/challenges/\\d+/?");
    }
}
