/*
 * Sends two app events to Facebook App Events through one logger made per helper from the given
 * context. One marks the opening of a blog article, with its title as the only parameter. The
 * other marks the opening of premium from soundscapes and has no parameters.
 */
package com.tellalio.android.argus.events;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.tellalio.android.argus.api.model.Article;

/**
 * The app's events, logged to Facebook App Events.
 */
public class FBLogEventsHelper {
    static final String EVENT_BLOG_ARTICLE_OPENED = "Blog Article Opened";
    static final String EVENT_PREMIUM_OPENED_FROM_SOUNDSCAPES = "AA_Premium Opened From Soundscapes";

    private final AppEventsLogger mLogger;

    public FBLogEventsHelper(Context context) {
        mLogger = AppEventsLogger.newLogger(context);
    }

    public void logBlogArticleOpened(Article article) {
        Bundle parameters = new Bundle();
        // The article must not be null. A null title is put into the bundle as it is.
        parameters.putString("title", article.title);
        mLogger.logEvent(EVENT_BLOG_ARTICLE_OPENED, parameters);
    }

    public void logPremiumOpenedFromSoundscapes() {
        mLogger.logEvent(EVENT_PREMIUM_OPENED_FROM_SOUNDSCAPES);
    }
}
