/*
 * Signs the user in or creates an account, then hands off to the app's start screen. start() packs
 * the chosen Params into an EnumSet extra, and onCreate reads them back. A tap leads to signIn,
 * which sends a LoginRequest. On success it sets the default session, and only then does
 * loadProfile request the profile for that session. A loaded profile is stored, merged with the
 * earlier onboarding answers when the account is new, and goOn restarts the launch activity in a
 * cleared task. A failure at either step shows a message and re-enables the buttons. A failed
 * profile load also clears the session again.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.LoginRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.settings.UserProfileSyncService;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The sign-in screen: signs in with e-mail and password on the server (or creates the account),
 * sets the default session and the user's profile, then goes on to the app's start. Where
 * {@link Params#ALLOW_SKIP} is given the user may go on without an account.
 */
public class AuthenticationActivity extends AppCompatActivity {
    /**
     * Key of the serialized EnumSet that start() writes and onCreate reads.
     */
    private static final String EXTRA_PARAMS = "AuthenticationActivity:Params";
    /**
     * This key and the next are put on the launch intent in goOn for the start screen.
     */
    private static final String EXTRA_SHOW_OVERLAY = "ShowOverlay";
    private static final String EXTRA_ACCOUNT_CREATION_METHOD = "AccountCreationMethod";

    /** How the screen is started and what it offers. */
    public enum Params {
        NEW_TASK, ALLOW_SKIP, NO_ANIMATION, ON_BOARDING, SHOW_OVERLAY
    }

    /**
     * Stays empty when the intent carries no params, so every contains check below gives false.
     */
    private EnumSet<Params> mParams = EnumSet.noneOf(Params.class);
    private EditText mEmail;
    private EditText mPassword;
    private TextView mMessage;
    private View mSignIn;
    private View mCreateAccount;

    public static void start(Context context, Params... params) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        // EnumSet is Serializable, so it can travel as an intent extra. Repeated params collapse
        // into one entry.
        EnumSet<Params> set = EnumSet.noneOf(Params.class);
        set.addAll(Arrays.asList(params));
        intent.putExtra(EXTRA_PARAMS, set);
        if (set.contains(Params.NEW_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (set.contains(Params.NO_ANIMATION)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        ContextUtils.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // An intent without the extra keeps the empty set from the field initializer.
        if (getIntent().getSerializableExtra(EXTRA_PARAMS) != null) {
            mParams = (EnumSet<Params>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        }
        mEmail = findViewById(R.id.auth_email);
        mPassword = findViewById(R.id.auth_password);
        mMessage = findViewById(R.id.auth_message);
        mSignIn = findViewById(R.id.auth_sign_in);
        mCreateAccount = findViewById(R.id.auth_create_account);
        if (mParams.contains(Params.ON_BOARDING)) {
            ((TextView) findViewById(R.id.auth_title)).setText(R.string.auth_title_on_boarding);
        }
        View skip = findViewById(R.id.auth_skip);
        // Skipping just finishes the screen and sets no session.
        skip.setVisibility(mParams.contains(Params.ALLOW_SKIP) ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(view -> finish());
        mSignIn.setOnClickListener(view -> signIn(false));
        mCreateAccount.setOnClickListener(view -> signIn(true));
    }

    private void signIn(final boolean createAccount) {
        // The e-mail is trimmed, but the password is used exactly as typed, spaces included.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Clears the message of an earlier failed attempt.
        mMessage.setText(null);
        if (email.isEmpty() || password.isEmpty()) {
            (email.isEmpty() ? mEmail : mPassword).setError(getString(R.string.auth_field_required));
            return;
        }
        // Blocks a second tap while the request runs. Only showFailure re-enables the buttons,
        // because success finishes the screen.
        setWorking(true);
        API.getInstance().asyncCallRequest(new LoginRequest(email, password, createAccount), new API.OnAPIAsyncResponse<Session>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<Session> request, Session session) {
                // Must come before loadProfile: UserProfileRequest passes no session, so it is
                // sent with the default session set here.
                SessionController.setDefaultSession(session);
                loadProfile(createAccount);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<Session> request, APIException exception) {
                showFailure(exception);
            }
        });
    }

    private void loadProfile(final boolean createdAccount) {
        API.getInstance().asyncCallRequest(new UserProfileRequest(), new API.OnAPIAsyncResponse<UserProfile>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile profile) {
                // Read before the next line replaces it. This is the profile filled in before
                // signing up, or null.
                UserProfile answers = UserProfileManager.getLoggedUserProfile();
                UserProfileManager.setLoggedUserProfile(profile);
                if (createdAccount && answers != null) {
                    // What was answered before signing up (the onboarding) goes into the new account's profile, and to the server.
                    ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
                    // setAll lets the server's members win on a clash and keeps members found only
                    // in the answers. For example, answers {weight:70, units:0} and server
                    // {id:"u1", email:"e"} merge into all four. A null server weight is left out
                    // by NON_NULL, so it cannot erase the answered 70.
                    ObjectNode merged = mapper.valueToTree(answers);
                    merged.setAll((ObjectNode) mapper.valueToTree(profile));
                    UserProfileManager.setLoggedUserProfile(mapper.convertValue(merged, UserProfile.class));
                    startService(new Intent(AuthenticationActivity.this, UserProfileSyncService.class)
                            .putExtra(UserProfileSyncService.EXTRA_ACTION, UserProfileSyncService.ACTION_UPDATE));
                }
                goOn(createdAccount);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                // Without a profile the sign-in is undone, so the user is not left with a session
                // but no profile.
                SessionController.setDefaultSession(null);
                showFailure(exception);
            }
        });
    }

    private void showFailure(APIException exception) {
        setWorking(false);
        // A status code of 0 is taken to mean no answer came back, which gives the unreachable
        // message. Any other code shows the exception's own message.
        mMessage.setText(exception.getStatusCode() == 0 ? getString(R.string.auth_server_unreachable) : exception.getMessage());
    }

    private void setWorking(boolean working) {
        mSignIn.setEnabled(!working);
        mCreateAccount.setEnabled(!working);
    }

    /** Loads the account's check-ins and opens the app's start anew, now signed in. */
    private void goOn(boolean createdAccount) {
        // Asks the check-in sync to load the signed-in account's newer check-ins.
        startService(new Intent(this, CheckInsSyncService.class).putExtra("ACTION TYPE", "LOAD NEWER"));
        // The launch intent may be null. In that case the screen just finishes with RESULT_OK.
        Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (start != null) {
            // CLEAR_TASK together with NEW_TASK drops the current stack. "email" is sent only for
            // a new account, null for a sign-in.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(EXTRA_ACCOUNT_CREATION_METHOD, createdAccount ? "email" : null)
                    .putExtra(EXTRA_SHOW_OVERLAY, mParams.contains(Params.SHOW_OVERLAY));
            startActivity(start);
        }
        setResult(RESULT_OK);
        finish();
    }
}
