/*
 * Opens one address in a full-screen web fragment. The static start methods pack the address and
 * the share flag into the Intent, and onCreate adds the fragment from those extras. The options
 * menu reads the same share flag to decide whether a share action appears, and sharing sends the
 * address as plain text.
 */
package com.tellalio.android.argus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * Shows one web page in the app, with a share action for pages that may be shared.
 */
public class FullScreenWebViewActivity extends BaseCommonActivity {

    /**
     * Keys under which start writes the address and the share flag, and under which the getters
     * read them back.
     */
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_SHARABLE = "sharable";

    /**
     * Starts from the application context, so callers need no activity at hand.
     */
    public static void start(Uri address, boolean isSharable) {
        Context context = ApplicationContextProvider.getApplicationContext();
        // An application context is not an activity, so startActivity needs the new-task flag to
        // launch from it.
        Intent intent = new Intent(context, FullScreenWebViewActivity.class)
                .putExtra(EXTRA_ADDRESS, address)
                .putExtra(EXTRA_SHARABLE, isSharable)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(String address, boolean isSharable) {
        // Uri.parse does not check the string, so a malformed address reaches the web view as
        // given.
        start(Uri.parse(address), isSharable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_view_container, FullScreenWebViewFragment.newInstance(getAddress(), isSharable()))
                    .commit();
        }
    }

    protected Uri getAddress() {
        return getIntent().getParcelableExtra(EXTRA_ADDRESS);
    }

    protected boolean isSharable() {
        return getIntent().getBooleanExtra(EXTRA_SHARABLE, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isSharable()) {
            menu.add(Menu.NONE, R.id.action_share, Menu.NONE, R.string.action_share);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getAddress().toString());
            startActivity(Intent.createChooser(share, getString(R.string.action_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
