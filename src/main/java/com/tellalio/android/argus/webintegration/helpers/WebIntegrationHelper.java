package com.tellalio.android.argus.webintegration.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.webkit.WebView;

/**
 * What the app's bar asks of the website's pages (each runs the page's own script function of the
 * same name), and the messages it gives.
 */
public final class WebIntegrationHelper {

    private WebIntegrationHelper() {
    }

    public static void openNewChallenge(WebView webView) {
        webView.evaluateJavascript("openNewChallenge()", null);
    }

    public static void finishInvitingFriends(WebView webView) {
        webView.evaluateJavascript("finishInvitingFriends()", null);
    }

    public static void openCreateGroupPopup(WebView webView) {
        webView.evaluateJavascript("openCreateGroupPopup()", null);
    }

    /** Puts the text on the clipboard, then runs onCopied. */
    public static void copyToClipboard(Activity activity, String text, Runnable onCopied) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        onCopied.run();
    }

    public static void showSuccessMessage(Activity activity, @StringRes int message, WebView webView) {
        Snackbar.make(webView, activity.getText(message), Snackbar.LENGTH_SHORT).show();
    }
}
