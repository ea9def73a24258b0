/*
 * Runs a two-step prompt for fine location access inside its own activity. First it shows an
 * explanation dialog, and if the user taps OK, it starts the system request through
 * PermissionsHandler. Show starts the activity from the application context, so it needs
 * FLAG_ACTIVITY_NEW_TASK. Cancel, back, and both results of the system request finish the
 * activity, so it closes once the flow ends.
 */
package com.tellalio.android.argus.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;

public final class DialogAskForPermissionsDialogActivity extends AppCompatActivity {
    private static final String LOG_TAG = DialogAskForPermissionsDialogActivity.class.getSimpleName();

    private AlertDialog mDialog;

    /**
     * Can be called from code with no activity, because the launch uses the application context.
     */
    public static void show() {
        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, DialogAskForPermissionsDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionAskDialog();
    }

    private void showPermissionAskDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.widget_permissions_dialog_title))
                .setMessage(getString(R.string.widget_permissions_dialog_description));

        // Cancel, and back (which cancels the dialog), close this activity too.
        builder.setNegativeButton(getString(R.string.action_cancel), (dialogInterface, i) -> finish())
                .setOnCancelListener(dialogInterface -> finish())
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // The system request starts before the dismiss. Dismissing does not trigger
                    // the cancel listener, so the activity stays alive until the request callbacks
                    // finish it.
                    showPermissionSystemDialog();
                    dialogInterface.dismiss();
                })
                .show();
    }

    private void showPermissionSystemDialog() {
        try {
            // Both the granted and the denied callbacks finish this activity, and this activity
            // serves as the request's context.
            PermissionsHandler.withContextOf(this)
                    .tryToObtain(Permission.ACCESS_FINE_LOCATION,
                            this::finish,
                            this::finish);
        } catch (Throwable e) {
            // Any failure is logged and swallowed, and finish is not called on this path.
            Log.e(LOG_TAG, "Error while receiving argus permissions broadcast!", e);
        }
    }

    @Override
    protected void onStop() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        super.onStop();
    }
}
