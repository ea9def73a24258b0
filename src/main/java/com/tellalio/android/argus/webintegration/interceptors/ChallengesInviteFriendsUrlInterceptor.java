/*
 * Notifies its consumer when the web view shows a challenge's invite page: "/challenges/", digits,
 * "/invite", with an optional trailing slash.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.utils.Consumer;

/**
 * Inviting friends to a challenge: /challenges/{id}/invite.
 */
public class ChallengesInviteFriendsUrlInterceptor extends UrlInterceptor {

    public ChallengesInviteFriendsUrlInterceptor(Consumer<? super Uri> consumer) {
        super(consumer, "/challenges/\\d+/invite/?");
    }
}
