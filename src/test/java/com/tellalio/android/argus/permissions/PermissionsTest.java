/*
 * Tests PermissionRequestOutcomeListener's handling of a grant, a denial and a permanent denial,
 * and the widget's location ask in DialogAskForPermissionsDialogActivity. The listener's granted
 * and denied actions append to mRan, so each test sees which ran and how often. Explanations
 * appear as an AlertDialog in DialogActivity, which startedDialog builds from the recorded intent
 * so the dialog's message and buttons can be checked.
 */
package com.tellalio.android.argus.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome rules of a permission request, the denial explanation, and the widget's location ask.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mRan = new ArrayList<>();

    /**
     * Both actions only record a word, so mRan lists the calls in the order they happened.
     */
    private PermissionRequestOutcomeListener listenerFor(Permission permission) {
        return new PermissionRequestOutcomeListener(mApp, permission.behavingAsUsual(),
                () -> mRan.add("granted"), () -> mRan.add("denied"));
    }

    /** Shows the DialogActivity that the app started last and returns its dialog. */
    private AlertDialog startedDialog() {
        // Takes the next recorded start, checks it is DialogActivity and builds that activity from
        // the same intent so its extras reach the dialog.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(DialogActivity.class, intent).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void grantedRunsOnlyTheGrantedAction() {
        listenerFor(Permission.CAMERA).onPermissionGranted(PermissionGrantedResponse.from(Permission.CAMERA.permissionId));
        // Exactly one entry, and no explanation screen is started after a grant.
        assertEquals(List.of("granted"), mRan);
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void deniedRunsTheDeniedActionAndExplainsWithoutSettingsLink() {
        listenerFor(Permission.ACCESS_FINE_LOCATION).onPermissionDenied(
                PermissionDeniedResponse.from(Permission.ACCESS_FINE_LOCATION.permissionId, false));
        assertEquals(List.of("denied"), mRan);
        AlertDialog dialog = startedDialog();
        assertEquals(mApp.getString(R.string.permission_location_denied_message), message(dialog));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
    }

    @Test
    public void permanentlyDeniedOffersTheApplicationSettings() {
        listenerFor(Permission.GET_ACCOUNTS).onPermissionDenied(
                PermissionDeniedResponse.from(Permission.GET_ACCOUNTS.permissionId, true));
        AlertDialog dialog = startedDialog();
        assertEquals(mApp.getString(R.string.permission_permanently_denied_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets the click's work run before the next started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void widgetAskExplainsThenAsksForLocation() {
        // show() only starts the screen, so the test builds it from the recorded intent.
        DialogAskForPermissionsDialogActivity.show();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.widget_permissions_dialog_description), message(dialog));

        // The positive button moves on to the actual request, which starts DexterActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent ask = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
    }

    @Test
    public void widgetAskClosedByCancelOrBackFinishesItsScreen() {
        DialogAskForPermissionsDialogActivity cancelled = Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DialogAskForPermissionsDialogActivity backed = Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class).setup().get();
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.isFinishing());
        assertTrue(backed.isFinishing());
    }
}
