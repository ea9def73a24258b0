/*
 * Asks users who signed up through Facebook or Google about the newsletter. The intent extras fill
 * in the message, the email and the initial state of the checkbox. The sign-up click fetches the
 * current profile, and onRetrieved writes the checkbox choice into it, saves it, logs a Facebook
 * app event with the account creation method and closes the screen.
 */
package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * The Healthline newsletter sign-up for users who signed up through Facebook or Google: the
 * user's choice is kept in the profile, so the screen shows once.
 */
public class HealthlineNewsletter extends BaseCommonActivity implements UserProfileRetriever.UserRetrieveListener {

    private CheckBox mEnrollCheckBox;
    private UserProfileRetriever mUserProfileRetriever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthline_newsletter);
        // This extra is optional; without it, the layout's own message stays.
        String title = getIntent().getStringExtra("healthLineTextFromAZB");
        if (title != null) {
            ((TextView) findViewById(R.id.text_view_message)).setText(title);
        }
        ((TextView) findViewById(R.id.text_view_email)).setText(getIntent().getStringExtra("email"));
        mEnrollCheckBox = findViewById(R.id.checkbox_enroll);
        // If the extra is missing, the box starts unchecked.
        mEnrollCheckBox.setChecked(getIntent().getBooleanExtra("defaultCheckbox", false));
        findViewById(R.id.button_sign_up).setOnClickListener(view -> {
            // The field holds the retriever for onRetrieved, which saves through the same
            // instance.
            mUserProfileRetriever = new UserProfileRetriever();
            mUserProfileRetriever.setRetrieveListener(this);
            mUserProfileRetriever.retrieveCurrentProfile();
        });
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The checkbox is read when the profile arrives, not at click time.
        userProfile.mHealthlineArticles = mEnrollCheckBox.isChecked();
        mUserProfileRetriever.trySaveProfile(this);
        Bundle parameters = new Bundle();
        parameters.putString("AccountCreationMethod", getIntent().getStringExtra("accountCreationMethod"));
        // Boolean.toString logs "true" or "false".
        parameters.putString("EnrolledHealthLine", userProfile.mHealthlineArticles.toString());
        AppEventsLogger.newLogger(this).logEvent("HealthLine_email_signUp_Complete", parameters);
        finish();
    }
}
