/*
 * Opens the groups or challenges web section. start builds an absolute address from the server
 * address, the section name and the link's path, and passes the section and the address as intent
 * extras. onCreate reads them back and adds the matching full-screen fragment once. Activity
 * results are forwarded to every attached fragment.
 */
package com.tellalio.android.argus.webintegration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.webintegration.challenges.ChallengesFullScreenFragment;
import com.tellalio.android.argus.webintegration.groups.GroupsFullScreenFragment;

/**
 * Shows a section of the app's website, the groups or the challenges, in its web integration
 * fragment.
 */
public class WebIntegrationActivity extends BaseCommonActivity {
    public static final String SECTION_GROUPS = "groups";
    public static final String SECTION_CHALLENGES = "challenges";

    private static final String EXTRA_SECTION = "section";
    private static final String EXTRA_ADDRESS = "address";

    /** Opens the section's page at the link's path (the section's start page for none). */
    public static void start(Context context, String section, Uri link, @Nullable Bundle startBundle) {
        // For section "challenges" and a link with path "/42", this gives the server address +
        // "/challenges/42"; a link with no path gives the section's start page.
        Uri address = Uri.parse(API.getServerAddress() + "/" + section + (link.getPath() == null ? "" : link.getPath()));
        ContextUtils.startActivity(context, new Intent(context, WebIntegrationActivity.class)
                .putExtra(EXTRA_SECTION, section)
                .putExtra(EXTRA_ADDRESS, address), startBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start: after recreation the fragment manager restores the fragment,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            Uri address = getIntent().getParcelableExtra(EXTRA_ADDRESS);
            // Any section other than challenges, including a missing extra, falls back to groups.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SECTION_CHALLENGES.equals(getIntent().getStringExtra(EXTRA_SECTION))
                            ? ChallengesFullScreenFragment.newInstance(address, false, false)
                            : GroupsFullScreenFragment.newInstance(address, false, false))
                    .commit();
        }
    }

    /** Hands on the results of what the page started through this activity (a picked photo). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result, whatever its request code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
