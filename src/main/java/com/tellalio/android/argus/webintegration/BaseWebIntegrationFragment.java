package com.tellalio.android.argus.webintegration;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.webintegration.interceptors.UrlInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the app's website under the app's own bar: its title, an action icon and a text
 * button, which the section's URL interceptors show or hide for each page the web view shows, and
 * pull to refresh.
 */
public abstract class BaseWebIntegrationFragment extends FullScreenWebViewFragment {
    private static final String ARGUMENT_ALLOW_PULL_TO_REFRESH = "ARGUMENT_ALLOW_PULL_TO_REFRESH";

    protected Toolbar toolbar;
    protected SwipeRefreshLayout refreshLayout;
    protected TextView actionIcon;
    protected TextView textButton;
    protected boolean showActionButton;
    protected boolean showTextButton;
    /** Each is told of every page the web view shows, in order. */
    protected List<UrlInterceptor> interceptors;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_integration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.web_integration_toolbar);
        refreshLayout = view.findViewById(R.id.web_integration_refresh);
        actionIcon = view.findViewById(R.id.web_integration_action_icon);
        textButton = view.findViewById(R.id.web_integration_text_button);
        toolbar.setTitle(getTitle());
        actionIcon.setText(getActionIcon());
        refreshLayout.setEnabled(getArguments().getBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH));
        refreshLayout.setOnRefreshListener(() -> getWebView().reload());
        interceptors = new ArrayList<>();
        setupUrlInterceptors();
        updateActionButtonsVisibility();
        getWebView().setWebViewClient(new WebViewClient() {
            // Page loads and the page's own history changes (popups) both come here.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                for (UrlInterceptor interceptor : interceptors) {
                    interceptor.intercept(Uri.parse(url));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    protected void updateActionButtonsVisibility() {
        actionIcon.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
        textButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
    }

    /** Fills {@link #interceptors}. */
    protected abstract void setupUrlInterceptors();

    protected abstract int getTitle();

    protected abstract CharSequence getActionIcon();
}
