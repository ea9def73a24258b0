/*
 * Shows, in one TextView built in code, the API server address and the signed-in user's id,
 * formatted through the secret_settings_details string. When there is no default session, a dash
 * stands in for the user id.
 */
package com.tellalio.android.argus.secret_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The hidden screen (seven quick taps on the settings' logo): the server the app talks to and
 * the signed-in user.
 */
public class SecretSettingsActivity extends AppCompatActivity {

    public static void start() {
        // It is started from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to accept the intent.
        Context context = ApplicationContextProvider.getApplicationContext();
        context.startActivity(new Intent(context, SecretSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView details = new TextView(this);
        Session session = SessionController.getDefaultSession();
        details.setText(getString(R.string.secret_settings_details, API.getServerAddress(),
                session != null ? session.getUserId() : "-"));
        setContentView(details);
    }
}
