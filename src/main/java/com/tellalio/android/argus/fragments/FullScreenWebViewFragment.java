/*
 * Shows one web page in a fragment that fills its layout. newInstance stores the address and a
 * sharable flag in the arguments. onViewCreated reads the address back and loads it with
 * JavaScript turned on. getAddress and getWebView let other code reach the page, and the web view
 * exists only from onViewCreated on.
 */
package com.tellalio.android.argus.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.argus.R;

/**
 * A web page over the whole screen. The page's own links open in the same view.
 */
public class FullScreenWebViewFragment extends Fragment {

    protected static final String ADDRESS_KEY = "ADDRESS_KEY";
    /**
     * Both keys are protected, so subclasses can read the same arguments.
     */
    protected static final String ARGUMENT_SHARABLE_KEY = "ARGUMENT_SHARABLE_KEY";

    private WebView mWebView;

    public static FullScreenWebViewFragment newInstance(Uri address, boolean isSharable) {
        FullScreenWebViewFragment fragment = new FullScreenWebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ADDRESS_KEY, address);
        arguments.putBoolean(ARGUMENT_SHARABLE_KEY, isSharable);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_screen_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link taps load inside this view instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        Uri address = getAddress();
        // Without an address the view stays blank.
        if (address != null) {
            mWebView.loadUrl(address.toString());
        }
    }

    public Uri getAddress() {
        // Returns null when the fragment has no arguments or no address was stored.
        return getArguments() != null ? (Uri) getArguments().getParcelable(ADDRESS_KEY) : null;
    }

    public WebView getWebView() {
        // Returns null until onViewCreated has run.
        return mWebView;
    }
}
