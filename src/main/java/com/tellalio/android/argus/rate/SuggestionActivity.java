package com.tellalio.android.argus.rate;

import android.net.Uri;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.api.API;

/**
 * The suggestion form of the app's website, where users send ideas for the app.
 */
public class SuggestionActivity extends FullScreenWebViewActivity {

    @Override
    protected Uri getAddress() {
        return Uri.parse(API.getServerAddress() + "/suggestions");
    }
}
