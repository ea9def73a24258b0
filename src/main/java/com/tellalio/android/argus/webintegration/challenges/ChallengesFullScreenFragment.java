/*
 * Hosts a web-based challenges screen in a fullscreen web view and keeps its native action icon,
 * text button and pull-to-refresh in step with the loaded page. URL interceptors registered in
 * setupUrlInterceptors set the showActionButton and showTextButton flags and the refresh state,
 * then call updateActionButtonsVisibility. The two native buttons call page actions through
 * WebIntegrationHelper. A JavaScript prompt serves as the page's channel for copying text to the
 * clipboard. newInstance packs the launch arguments into a Bundle under string keys.
 */
package com.tellalio.android.argus.webintegration.challenges;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment;
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper;
import com.tellalio.android.argus.webintegration.interceptors.ChallengesInviteFriendsUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.ChallengesListUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.MobilePopupInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.SimpleChallengePageUrlInterceptor;

public class ChallengesFullScreenFragment extends BaseWebIntegrationFragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the add icon shown, as on the list page, before any interceptor has fired.
        showActionButton = true;
        updateActionButtonsVisibility();

        // These listeners rely on super.onViewCreated having already bound actionIcon and
        // textButton.
        actionIcon.setOnClickListener(v -> WebIntegrationHelper.openNewChallenge(getWebView()));
        textButton.setOnClickListener(v -> WebIntegrationHelper.finishInvitingFriends(getWebView()));
        // Replaces the web view's chrome client, so any client set on it before this point is
        // dropped.
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                // The prompt's default value is the text that gets copied; the success message
                // appears only through the callback after the copy.
                WebIntegrationHelper.copyToClipboard(getActivity(), defaultValue, () -> WebIntegrationHelper.showSuccessMessage(getActivity(), R.string.challenges_link_copied, view));
                // Confirming and returning true mark the prompt as handled, so no native dialog
                // appears and the page's prompt call returns.
                result.confirm();
                return true;
            }
        });
    }

    @Override
    protected void setupUrlInterceptors() {
        // A single challenge page hides both buttons, the list page shows only the add icon, and
        // the invite page shows only the text button.
        interceptors.add(new SimpleChallengePageUrlInterceptor(url -> {
            showActionButton = false;
            showTextButton = false;
            refreshLayout.setEnabled(true);
            updateActionButtonsVisibility();

        }));
        interceptors.add(new ChallengesListUrlInterceptor(url -> {
            showActionButton = true;
            showTextButton = false;
            refreshLayout.setEnabled(true);
            updateActionButtonsVisibility();
        }));
        interceptors.add(new ChallengesInviteFriendsUrlInterceptor(url -> {
            showActionButton = false;
            showTextButton = true;
            updateActionButtonsVisibility();
            refreshLayout.setEnabled(true);

        }));
        // Popup pages only disable pull-to-refresh and leave the button flags as the previous page
        // set them; the other interceptors turn refresh back on.
        interceptors.add(new MobilePopupInterceptor(url -> refreshLayout.setEnabled(false)));
    }

    @Override
    protected int getTitle() {
        return R.string.menu_challenges;
    }

    @Override
    protected CharSequence getActionIcon() {
        return ArgusIconMap.getInstance().get("argus-add-challenge");
    }

    public static FullScreenWebViewFragment newInstance(Uri address, boolean isSharable, boolean finishOnJson) {
        FullScreenWebViewFragment fullScreenWebViewFragment = new ChallengesFullScreenFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("ADDRESS_KEY", address);
        extras.putBoolean("FINISH_ON_JSON_KEY", finishOnJson);
        extras.putBoolean("ARGUMENT_SHARABLE_KEY", isSharable);
        // Pull-to-refresh is always on for this screen, while isSharable and finishOnJson come
        // from the caller.
        extras.putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true);
        fullScreenWebViewFragment.setArguments(extras);
        return fullScreenWebViewFragment;
    }
}
