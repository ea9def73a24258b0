package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * A popup over a page: an address whose fragment starts with "popup".
 */
public class MobilePopupInterceptor extends UrlInterceptor {

    public MobilePopupInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, ".*#popup.*");
    }
}
