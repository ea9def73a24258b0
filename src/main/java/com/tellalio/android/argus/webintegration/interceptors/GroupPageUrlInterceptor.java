/*
 * Notifies its consumer on a single group's page: "/groups/", then one or more digits, then an
 * optional trailing slash.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * A group's page: /groups/{id}.
 */
public class GroupPageUrlInterceptor extends UrlInterceptor {

    public GroupPageUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/groups/\\d+/?");
    }
}
