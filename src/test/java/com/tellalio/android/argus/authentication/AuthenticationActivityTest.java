package com.tellalio.android.argus.authentication;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    @Rule
    public final BackendServerRule mServer = new BackendServerRule();

    /** Starts the screen as MainActivity does and fills in the form. */
    private AuthenticationActivity open(String email, String password, AuthenticationActivity.Params... params) {
        // Under Robolectric, start records the intent instead of launching, so building the
        // activity from the next started intent sets it up exactly as a caller's intent would,
        // params included.
        AuthenticationActivity.start(RuntimeEnvironment.getApplication(), params);
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.auth_email)).setText(email);
        ((EditText) activity.findViewById(R.id.auth_password)).setText(password);
        return activity;
    }

    @Test
    public void signingInSetsTheSessionAndProfileAndGoesOn() throws Exception {
        Session account = mServer.createAccount("ann@example.com", "secret");
        // A profile field set on the server before sign-in shows that the logged profile is read
        // from the server.
        mServer.getStore().account("ann@example.com").profile.put("selectedMealPlan", "balanced");
        AuthenticationActivity activity = open("ann@example.com", "secret", AuthenticationActivity.Params.NEW_TASK);
        // Without ALLOW_SKIP the skip button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_skip).getVisibility());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start started the step counting
        activity.findViewById(R.id.auth_sign_in).performClick();
        BackendServerRule.waitForMainThread(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(account.getUserId(), SessionController.getDefaultSession().getUserId());
        assertEquals("balanced", UserProfileManager.getLoggedUserProfile().selectedMealPlan);
        // After sign-in the next started service must carry the LOAD NEWER action, which is why
        // earlier starts were cleared above.
        assertEquals("LOAD NEWER", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("ACTION TYPE"));
        assertEquals("com.tellalio.android.argus.main_menu.LaunchActivity",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewAccountIsCreatedOnTheServer() throws Exception {
        AuthenticationActivity activity = open("new@example.com", "pw");

        activity.findViewById(R.id.auth_create_account).performClick();
        BackendServerRule.waitForMainThread(activity::isFinishing);

        // checkPassword on the store confirms that the account exists with the entered password.
        assertNotNull(mServer.getStore().checkPassword("new@example.com", "pw"));
        assertEquals("new@example.com", UserProfileManager.getLoggedUserProfile().getEmail());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedWithAMessage() throws Exception {
        mServer.createAccount("ann@example.com", "secret");
        AuthenticationActivity activity = open("ann@example.com", "");
        activity.findViewById(R.id.auth_sign_in).performClick();
        // An empty password is refused with an error on the password field.
        assertNotNull(((EditText) activity.findViewById(R.id.auth_password)).getError());

        ((EditText) activity.findViewById(R.id.auth_password)).setText("wrong");
        activity.findViewById(R.id.auth_sign_in).performClick();
        TextView message = activity.findViewById(R.id.auth_message);
        // The wrong password needs the server's answer, so the test polls until the message text
        // appears.
        BackendServerRule.waitForMainThread(() -> message.length() > 0);

        assertEquals("Wrong e-mail or password", message.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(SessionController.getDefaultSession());
    }

    @Test
    public void skipIsOfferedOnlyWhereAllowed() {
        AuthenticationActivity activity = open("", "", AuthenticationActivity.Params.ALLOW_SKIP, AuthenticationActivity.Params.NO_ANIMATION);

        activity.findViewById(R.id.auth_skip).performClick();

        // Skip finishes the screen without setting a session.
        assertTrue(activity.isFinishing());
        assertNull(SessionController.getDefaultSession());
    }
}
