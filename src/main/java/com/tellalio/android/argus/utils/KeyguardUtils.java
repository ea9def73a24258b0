package com.tellalio.android.argus.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

/**
 * The check-in chooser shows over the lock screen; the screens most check-ins open do not.
 */
public class KeyguardUtils {
    /**
     * True when the device is locked and the activity opens a screen (one without a template,
     * which would be logged at once), so the user must unlock first.
     */
    public static boolean displayKeyguardAlert(ActivityDefinition activityDefinition) {
        KeyguardManager keyguard = (KeyguardManager) ApplicationContextProvider.getApplicationContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked() && activityDefinition.getTemplate() == null;
    }

    /** Asks the user to unlock; OK goes on with {@code onContinue}. */
    public static AlertDialog buildAlertDialog(Context context, DialogInterface.OnClickListener onContinue) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.keyguard_alert_title)
                .setMessage(R.string.keyguard_alert_message)
                .setPositiveButton(R.string.action_ok, onContinue)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
