/*
 * Notifies its consumer when the web view shows the challenges list, path "/challenges" or
 * "/challenges/", with no fragment.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The challenges list: /challenges.
 */
public class ChallengesListUrlInterceptor extends UrlInterceptor {

    public ChallengesListUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/challenges/?");
    }
}
