/*
 * Shows a web page in a full-screen WebView and connects its browser hooks to the app. A
 * file-upload request from the page opens a photo-choice dialog, and the picked image comes back
 * through onActivityResult to one pending callback. URL interceptors set the toolbar, the action
 * button and pull-to-refresh for each kind of page. Geolocation is granted only to an origin whose
 * host matches the address argument, and JavaScript prompts copy their default value to the
 * clipboard. showChooseDialog stores the pending callback, and the dialog's cancel path and
 * onActivityResult reset it to Consumer.NULL after one use.
 */
package com.tellalio.android.argus.webintegration.groups;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.settings.PictureProvider;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment;
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper;
import com.tellalio.android.argus.webintegration.interceptors.CreateGroupUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.GroupPageUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.GroupsPageUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.MobilePopupInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.PendingGroupsPageUrlInterceptor;

import java.util.ArrayList;

public class GroupsFullScreenFragment extends BaseWebIntegrationFragment {
    private PictureProvider pictureProvider;
    private String LOG_TAG = GroupsFullScreenFragment.class.getSimpleName();
    /**
     * Pending receiver of the chosen picture, shared by showChooseDialog, its cancel lambda and
     * onActivityResult; it holds Consumer.NULL while no chooser is waiting.
     */
    private Consumer<Uri> onCompleteCallback = Consumer.NULL;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result ends by consuming the callback. When no Uri can be read (for
        // example, a cancelled camera or a provider not yet created), the page's chooser gets
        // null.
        if (pictureProvider != null) {
            final Uri uri =
                    pictureProvider.getUriFromActivityResult(getActivity(), requestCode, resultCode,
                            data);
            if (uri != null) {
                onCompleteCallback.consume(uri);
                // Resetting before the early return keeps a later activity result from answering
                // the same web callback a second time.
                onCompleteCallback = Consumer.NULL;
                return;
            }
        }
        onCompleteCallback.consume(null);
        onCompleteCallback = Consumer.NULL;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is created here, so a result that arrives before the view exists skips
        // straight to consume(null).
        pictureProvider = new PictureProvider();
        setupChromeWebView();
        actionIcon.setOnClickListener((v) -> WebIntegrationHelper.openCreateGroupPopup(getWebView
                ()));
    }

    @Override
    protected CharSequence getActionIcon() {
        return ArgusIconMap.getInstance().get("argus-fb-custom");
    }

    @Override
    protected int getTitle() {
        return R.string.webview_title_groups;
    }

    /**
     * The callback is stored before the dialog opens. Dismissing the dialog answers null and
     * clears it, so the page is never left waiting.
     */
    final void showChooseDialog(CharSequence title, Consumer<Uri> callback) {
        onCompleteCallback = callback;
        pictureProvider.showTakePhotoDialog(getActivity(), title, 4, () -> {
            onCompleteCallback.consume(null);
            onCompleteCallback = Consumer.NULL;
        });
    }

    @Override
    protected void setupUrlInterceptors() {
        // The list is rebuilt on every call. Each interceptor maps one kind of page URL to
        // toolbar, action-button and refresh state.
        interceptors = new ArrayList<>();
        interceptors.add(new GroupPageUrlInterceptor(param -> {
            showActionButton = false;
            updateActionButtonsVisibility();
            toolbar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }));
        interceptors.add(new GroupsPageUrlInterceptor(param -> {
            showActionButton = true;
            updateActionButtonsVisibility();
            toolbar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }));
        interceptors.add(new PendingGroupsPageUrlInterceptor(param -> {
            showActionButton = false;
            updateActionButtonsVisibility();
            toolbar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }));
        // The create-group page only hides the toolbar; the button and refresh state stay as the
        // previous page left them.
        interceptors.add(new CreateGroupUrlInterceptor(param -> {
            toolbar.setVisibility(View.GONE);
        }));
        // Pull-to-refresh is turned off while a mobile popup is shown; the page interceptors above
        // turn it back on.
        interceptors.add(new MobilePopupInterceptor(param -> refreshLayout.setEnabled(false)));
    }

    @SuppressWarnings("ConstantConditions")
    private void setupChromeWebView() {
        final CharSequence title = getText(R.string.groups_fragment_select_group_photo);
        setupGeolocation();
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams
                                                     fileChooserParams) {
                // Returning true tells the WebView the app owns this request and will call
                // filePathCallback itself.
                showChooseDialog(title, new LollipopValueCallbackConsumer(filePathCallback));
                return true;
            }

            // These openFileChooser overloads have no @Override. They cover older WebView
            // signatures, and all of them route through the single-Uri consumer.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                showChooseDialog(title, new OldAndroidValueCallbackConsumer(uploadMsg));
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                showChooseDialog(title, new OldAndroidValueCallbackConsumer(uploadMsg));
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                showChooseDialog(title, new OldAndroidValueCallbackConsumer(uploadMsg));
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback
                                                                   callback) {
                // The grant depends only on the host check, and the false argument keeps the
                // WebView from remembering the decision.
                callback.invoke(origin, isAddressOrigin(origin), false);
            }

            // The page's prompt default value is copied to the clipboard.
            @Override
            public boolean onJsPrompt(final WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                WebIntegrationHelper.copyToClipboard(getActivity(), defaultValue,
                        () -> WebIntegrationHelper.showSuccessMessage(getActivity(),
                        R.string.groups_link_copied, view));
                // confirm() closes the prompt without a value, and returning true suppresses the
                // WebView's own prompt dialog.
                result.confirm();
                return true;
            }
        });
    }

    private void setupGeolocation() {
        getWebView().getSettings().setGeolocationEnabled(true);
    }

    /**
     * Compares hosts only, ignoring case. For example, address host "a.b" and origin host "A.B"
     * give true, while a missing address argument or a null origin gives false.
     */
    private boolean isAddressOrigin(String origin) {
        final Bundle arguments = getArguments();
        final Uri address = arguments == null ? null : arguments.getParcelable("ADDRESS_KEY");
        if (address == null || origin == null) {
            return false;
        }
        final String host = address.getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(origin).getHost());
    }

    /**
     * The address, sharing and finish-on-JSON flags come from the caller, but pull-to-refresh is
     * always allowed. isAddressOrigin reads ADDRESS_KEY back later.
     */
    public static FullScreenWebViewFragment newInstance(Uri address, boolean isSharable, boolean
            finishOnJson) {
        FullScreenWebViewFragment fullScreenWebViewFragment = new GroupsFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ADDRESS_KEY", address);
        bundle.putBoolean("FINISH_ON_JSON_KEY", finishOnJson);
        bundle.putBoolean("ARGUMENT_SHARABLE_KEY", isSharable);
        bundle.putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true);
        fullScreenWebViewFragment.setArguments(bundle);
        return fullScreenWebViewFragment;
    }

    /**
     * Adapts the array-based chooser callback: a picked Uri is wrapped in a one-element array, and
     * null is passed through unchanged so the chooser sees a cancellation.
     */
    class LollipopValueCallbackConsumer implements Consumer<Uri> {
        private final ValueCallback<Uri[]> callback;

        public LollipopValueCallbackConsumer(ValueCallback<Uri[]> callback) {
            this.callback = callback;
        }

        @Override
        public void consume(Uri param) {
            if (callback != null) {
                callback.onReceiveValue(param == null ? null : new Uri[]{param});
            }
        }
    }

    /**
     * Adapts the single-Uri chooser callback by forwarding the Uri, or null, as is. A null
     * callback is ignored.
     */
    class OldAndroidValueCallbackConsumer implements Consumer<Uri> {
        private final ValueCallback<Uri> callback;

        public OldAndroidValueCallbackConsumer(ValueCallback<Uri> callback) {
            this.callback = callback;
        }

        @Override
        public void consume(Uri param) {
            if (callback != null) {
                callback.onReceiveValue(param);
            }
        }
    }
}
