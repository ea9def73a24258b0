package com.tellalio.android.argus.rate;

import android.net.Uri;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.api.API;

/**
 * The support knowledge base: answers to common questions, from the app's website.
 */
public class KnowledgeBaseActivity extends FullScreenWebViewActivity {

    @Override
    protected Uri getAddress() {
        return Uri.parse(API.getServerAddress() + "/knowledge-base");
    }
}
