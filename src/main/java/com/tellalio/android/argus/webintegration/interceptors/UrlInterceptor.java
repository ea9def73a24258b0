package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.Consumer;

import java.util.regex.Pattern;

/**
 * Tells its consumer when the web view shows a page of its kind: an address whose path, with
 * "#" and the fragment when it has one (a popup), matches the interceptor's pattern.
 */
public class UrlInterceptor {
    private final Consumer<? super Uri> mConsumer;
    private final Pattern mPattern;

    protected UrlInterceptor(Consumer<? super Uri> consumer, String pattern) {
        mConsumer = consumer;
        mPattern = Pattern.compile(pattern);
    }

    public void intercept(Uri url) {
        String page = url.getPath() + (TextUtils.isEmpty(url.getFragment()) ? "" : "#" + url.getFragment());
        if (mPattern.matcher(page).matches()) {
            mConsumer.consume(url);
        }
    }
}
