/*
 * Notifies its consumer on the groups list, path exactly "/groups" or "/groups/", with no
 * fragment.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The groups list: /groups.
 */
public class GroupsPageUrlInterceptor extends UrlInterceptor {

    public GroupsPageUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/groups/?");
    }
}
