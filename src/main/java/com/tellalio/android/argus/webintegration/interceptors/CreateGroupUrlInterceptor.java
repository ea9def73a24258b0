/*
 * Notifies its consumer on the group creation page, path "/groups/create" with an optional
 * trailing slash and no fragment.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The create-group form: /groups/create.
 */
public class CreateGroupUrlInterceptor extends UrlInterceptor {

    public CreateGroupUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/groups/create/?");
    }
}
