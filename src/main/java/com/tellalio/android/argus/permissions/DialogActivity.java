/*
 * Displays a non-cancelable alert dialog inside its own activity, so that code with no activity of
 * its own can show one. The static show methods put string resource ids and a settings flag into
 * the intent extras, and onCreate reads them back to build the dialog. Tapping OK finishes the
 * activity. The optional Settings button finishes it and opens this app's page in the system
 * settings. The dialog is kept in a field so that onStop can dismiss it when the activity stops.
 */
package com.tellalio.android.argus.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * Shows a dialog with the given title and message, e.g. when a permission was denied,
 * optionally offering a link to the application settings.
 */
public final class DialogActivity extends AppCompatActivity {
    /**
     * These extra keys are written by show and read by onCreate, so both sides must use the same
     * constants.
     */
    private static final String TITLE_ID_KEY = "title";
    private static final String MESSAGE_ID_KEY = "message";
    private static final String SHOW_SETTINGS_KEY = "show settings";

    private AlertDialog mDialog;

    /**
     * Same as the three-argument form, with no settings link.
     */
    public static void show(@StringRes int titleId, @StringRes int messageId) {
        show(titleId, messageId, false);
    }

    public static void show(
            @StringRes int titleId,
            @StringRes int messageId,
            boolean showSettingsLink) {
        Bundle bundle = new Bundle();

        bundle.putInt(TITLE_ID_KEY, titleId);
        bundle.putInt(MESSAGE_ID_KEY, messageId);
        bundle.putBoolean(SHOW_SETTINGS_KEY, showSettingsLink);

        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtras(bundle);
        // The launch uses the application context, which has no task of its own, so Android
        // requires this flag to start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra falls back to 0, which is not a valid string resource for getString. The
        // activity must therefore be started through show, which always sets both ids.
        int titleId = intent.getIntExtra(TITLE_ID_KEY, 0);
        int messageId = intent.getIntExtra(MESSAGE_ID_KEY, 0);
        boolean showSettingsLink = intent.getBooleanExtra(SHOW_SETTINGS_KEY, false);

        showDialog(
                getString(titleId),
                getString(messageId),
                showSettingsLink);
    }


    private void showDialog(String title, String message, boolean showSettingsLink) {
        // The dialog is not cancelable, so back and outside touches do nothing and only the
        // buttons close it together with the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);

        if (showSettingsLink) {
            builder.setNeutralButton(getString(R.string.settings), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                goToApplicationSettings();
            });
        }

        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();

        });

        // Stored so that onStop can dismiss the window.
        mDialog = builder.show();
    }


    private void goToApplicationSettings() {
        // The activity finishes before the settings screen opens, so it is not resumed with this
        // dialog when the user comes back.
        finish();

        // A package: URI names this app, so the details screen that opens is this app's own.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent applicationSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        applicationSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        applicationSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(applicationSettingsIntent);
    }

    @Override
    protected void onStop() {
        // The field is still null if the activity stops before showDialog has assigned it.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        super.onStop();
    }

}
