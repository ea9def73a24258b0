/*
 * Drives the web-integration screen under Robolectric, from deep link to toolbar state. Test data
 * goes into the BackendServerRule store before a page is opened. open launches the deep link and
 * builds the activity it starts, and its fragment's web view must have loaded the server page.
 * Page links are read from that server over HTTP, so the link order in the served HTML decides
 * which index means which page. visit simulates navigation by calling the web view client's
 * doUpdateVisitedHistory. The tests then read the bars the fragment toggles and call the chrome
 * client's prompt and file chooser hooks.
 */
package com.tellalio.android.argus.webintegration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebIntegrationTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    @Test
    public void theGroupsLinkOpensTheGroupsPagesAndTheirLinksSetTheBar() throws Exception {
        put("groups", "1", "{\"id\":\"1\",\"name\":\"Runners\"}");
        put("groups", "2", "{\"id\":\"2\",\"name\":\"Swimmers\",\"pending\":true}");
        // The "groups" deep link must land on "/groups"; both groups were stored first so the list
        // page links to them.
        BaseWebIntegrationFragment groups = open("groups", "/groups");

        // Indices 0 and 1 are used as the two group pages and index 2 as the create page, so the
        // served HTML must keep that order.
        List<String> links = links("/groups");
        assertEquals("/groups/create", links.get(2));
        visit(groups, links.get(2));
        assertEquals(View.GONE, groups.toolbar.getVisibility());
        visit(groups, links.get(0));
        assertEquals(View.VISIBLE, groups.toolbar.getVisibility());
        assertEquals(View.GONE, groups.actionIcon.getVisibility());
        // The popup address is the first group page followed by the first link on that page,
        // joined by plain string concatenation.
        String popup = links.get(0) + links(links.get(0)).get(0);
        visit(groups, popup);
        assertFalse(groups.refreshLayout.isEnabled());
        visit(groups, links.get(1));
        // The pending group's page links first to its own address.
        assertEquals("/groups/2", links(links.get(1)).get(0));
        assertTrue(groups.refreshLayout.isEnabled());
        visit(groups, "/groups");
        assertEquals(View.VISIBLE, groups.actionIcon.getVisibility());

        ShadowWebView web = shadowOf(groups.getWebView());
        // The prompt's default value is the absolute group address, and the fragment must copy it
        // to the system clipboard.
        web.getWebChromeClient().onJsPrompt(groups.getWebView(), popup, "Copy the group link", address("/groups/1"), prompt());
        ClipboardManager clipboard = (ClipboardManager) groups.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address("/groups/1"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The file chooser callback stores the picked Uri array, so picked reads null until a
        // result arrives; the parameters argument is null.
        web.getWebChromeClient().onShowFileChooser(groups.getWebView(), picked::set, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser dialog must start an ACTION_GET_CONTENT request for a result.
        shadowOf(dialog).clickOnItem(1);
        Intent chooser = shadowOf(groups.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/7");
        // The result goes to the activity, which has to pass it on to the fragment for the
        // callback to receive the photo.
        shadowOf(groups.getActivity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked.get()[0]);
        // a later result reaches the fragment: the used chooser callback is not called again
        groups.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(photo, picked.get()[0]);
    }

    @Test
    public void theChallengeLinkOpensTheChallengePagesAndTheirLinksSetTheBar() throws Exception {
        put("challenges", "1", "{\"id\":\"1\",\"name\":\"10,000 steps\"}");
        BaseWebIntegrationFragment challenges = open("challenge/1", "/challenges/1");
        List<String> links = links("/challenges/1");

        visit(challenges, "/challenges/1");
        assertEquals(View.GONE, challenges.actionIcon.getVisibility());
        assertEquals(View.GONE, challenges.textButton.getVisibility());
        visit(challenges, links.get(0));
        assertEquals(View.VISIBLE, challenges.textButton.getVisibility());
        challenges.textButton.performClick();
        assertEquals("finishInvitingFriends()", shadowOf(challenges.getWebView()).getLastEvaluatedJavascript());
        visit(challenges, links.get(1));
        assertEquals(View.VISIBLE, challenges.actionIcon.getVisibility());
        assertEquals(View.GONE, challenges.textButton.getVisibility());
        challenges.actionIcon.performClick();
        assertEquals("openNewChallenge()", shadowOf(challenges.getWebView()).getLastEvaluatedJavascript());
        visit(challenges, "/challenges#popup-new");
        assertFalse(challenges.refreshLayout.isEnabled());
    }

    /**
     * Launches the deep link and returns the web fragment of the activity it starts; the page must
     * be an absolute path such as "/groups".
     */
    private BaseWebIntegrationFragment open(String link, String page) {
        Application app = RuntimeEnvironment.getApplication();
        ParseDeepLinkActivity.launchDeepLinkActivity(app, Uri.parse("si.modula.android.instantheartratf://" + link));
        // The launch posts work to the main looper, and the started activity is only recorded once
        // that work has run.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        WebIntegrationActivity activity = Robolectric.buildActivity(WebIntegrationActivity.class, started).setup().get();
        // The first fragment in the activity's manager is taken as the web fragment, so the cast
        // fails if another fragment is added before it.
        BaseWebIntegrationFragment fragment = (BaseWebIntegrationFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(address(page), shadowOf(fragment.getWebView()).getLastLoadedUrl());
        return fragment;
    }

    /** The web view goes to the page, as after a click on its link. */
    private void visit(BaseWebIntegrationFragment fragment, String page) {
        WebView web = fragment.getWebView();
        // The false argument marks the visit as a new page rather than a reload.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, address(page), false);
    }

    /** The links (href) of the stand-in's page. */
    private static List<String> links(String page) throws Exception {
        List<String> links = new ArrayList<>();
        try (InputStream in = new URL(address(page)).openStream()) {
            // The "\\A" delimiter makes the whole response a single token; an empty response makes
            // next() throw. Double-quoted href values are collected in document order.
            Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            while (matcher.find()) {
                links.add(matcher.group(1));
            }
        }
        return links;
    }

    private static String address(String page) {
        // The page is appended as is, so it must begin with "/".
        return API.getServerAddress() + page;
    }

    private void put(String collection, String id, String json) throws Exception {
        // The JSON is parsed to a tree and stored under the id in the named collection, where the
        // server then serves it.
        mServer.getStore().collection(collection).put(id, ObjectMapperProvider.getSharedJsonInstance().readTree(json));
    }

    private static JsPromptResult prompt() {
        // The result listener ignores what the fragment answers to the prompt.
        return new JsPromptResult(result -> { });
    }
}
