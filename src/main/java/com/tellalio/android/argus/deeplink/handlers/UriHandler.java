package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Takes a deep link it knows and opens what it names; ParseDeepLinkActivity asks each one in turn.
 */
public interface UriHandler {

    /**
     * @return true when the link was this handler's and it acted on it.
     */
    boolean handleUri(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle startBundle);
}
