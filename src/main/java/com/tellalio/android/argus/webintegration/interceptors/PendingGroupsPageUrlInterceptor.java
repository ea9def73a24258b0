/*
 * Notifies its consumer on the pending groups page, "/groups/pending" with an optional trailing
 * slash; "/groups/pending/3" does not match.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The groups waiting for approval: /groups/pending.
 */
public class PendingGroupsPageUrlInterceptor extends UrlInterceptor {

    public PendingGroupsPageUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/groups/pending/?");
    }
}
