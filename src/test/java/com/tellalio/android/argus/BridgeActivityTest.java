package com.tellalio.android.argus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tellalio.android.BackendServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    /** Opens the bridge as another app does and presses a button of its dialog. */
    private BridgeActivity press(int button) throws InterruptedException {
        // The action and message extra are what an outside app sends; the dialog must echo the
        // message.
        Intent intent = new Intent("com.tellalio.android.argus.action.LOGIN_TOKEN_CODE").putExtra("message", "Sign in to the watch app?");
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sign in to the watch app?", ((android.widget.TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
        dialog.findViewById(button).performClick();
        // The click can start a server call, so the test polls until the activity finishes instead
        // of checking at once.
        BackendServerRule.waitForMainThread(activity::isFinishing);
        return activity;
    }

    @Test
    public void okReturnsALoginCodeTheServerIssued() throws Exception {
        mServer.signIn("ann@example.com");

        BridgeActivity activity = press(R.id.dialogButtonOK);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String code = shadowOf(activity).getResultIntent().getStringExtra("code");
        // The code is looked up in the server's own loginCodes collection, so only a code the
        // server issued passes.
        assertNotNull(mServer.getStore().collection("loginCodes").get(code));
    }

    @Test
    public void noOrAServerFailureReturnsCanceled() throws Exception {
        mServer.signIn("ann@example.com");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(press(R.id.dialogButtonNo)).getResultCode());

        // Sets the tellalio.server property to localhost port 1, so OK's server call cannot
        // connect and the result must be canceled.
        System.setProperty("tellalio.server", "http://localhost:1");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(press(R.id.dialogButtonOK)).getResultCode());
    }
}
