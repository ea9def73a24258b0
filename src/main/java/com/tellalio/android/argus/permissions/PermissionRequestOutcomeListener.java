/*
 * Turns the result of a single or multiple Dexter permission request into the caller's granted or
 * denied Runnable. On denial it also starts DialogActivity with the title and message from the
 * PermissionRequestBehavior. When Dexter asks for a rationale, it either continues at once or
 * shows a yes/no dialog whose answer continues or cancels the pending request through the token.
 * Both listener interfaces feed the same private handlers, so single and multiple requests behave
 * alike.
 */
package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/** Callback for permission requests: runs the granted/denied actions, shows {@link DialogActivity}
 * when a permission is denied, and shows the rationale dialog if the behavior asks for it.
 *
 * */
final class PermissionRequestOutcomeListener implements PermissionListener, MultiplePermissionsListener {
    private static final String LOG_TAG = PermissionRequestOutcomeListener.class.getSimpleName();

    /**
     * onRationaleShouldBeShown casts this to Activity, so it must be an activity whenever the
     * behavior asks for a rationale.
     */
    private final Context mContext;
    private final PermissionRequestBehavior mBehavior;
    private final Runnable mOnPermissionGranted;
    private final Runnable mOnPermissionDenied;

    PermissionRequestOutcomeListener(
            Context context,
            PermissionRequestBehavior behavior,
            Runnable onPermissionGranted,
            Runnable onPermissionDenied) {
        mContext = context;
        mBehavior = behavior;
        mOnPermissionGranted = onPermissionGranted;
        mOnPermissionDenied = onPermissionDenied;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        Log.d(LOG_TAG, String.format(
                "Permission %s was granted by the user (either now or in the past)",
                response.getPermissionName()));
        onGranted();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        Log.d(LOG_TAG, "Multiple permissions were requested. " + reportToString(report));
        // A multiple request counts as granted only if every permission was granted. Any denial
        // takes the denied path, which is treated as permanent if at least one permission was
        // permanently denied.
        if (report.areAllPermissionsGranted()) {
            onGranted();
        } else {
            onPermissionDenied(report.isAnyPermissionPermanentlyDenied());
        }
    }

    private void onGranted() {
        mOnPermissionGranted.run();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        onPermissionDenied(response.isPermanentlyDenied());
    }

    private void onPermissionDenied(boolean permanently) {
        // The caller's denied Runnable runs before the explanation dialog is started.
        mOnPermissionDenied.run();
        // The flag picks the text pair and also controls the settings link. With permanently=true,
        // the dialog shows permanentlyDeniedTitleId and a Settings button, because the system will
        // no longer prompt. With false, it shows deniedTitleId with only OK.
        DialogActivity.show(
                permanently ? mBehavior.permanentlyDeniedTitleId : mBehavior.deniedTitleId,
                permanently ? mBehavior.permanentlyDeniedMessageId : mBehavior.deniedMessageId,
                permanently);
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        onRationaleShouldBeShown(token);
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        onRationaleShouldBeShown(token);
    }

    private void onRationaleShouldBeShown(PermissionToken token) {
        // With no rationale wanted, the request goes straight on to the system prompt.
        if (!mBehavior.showRationale) {
            token.continuePermissionRequest();
        } else if (ContextUtils.isNotFinishing((Activity) mContext)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                    .setTitle(mBehavior.rationaleTitleId)
                    .setMessage(mBehavior.rationaleMessageId)
                    .setPositiveButton(android.R.string.yes, (dialog, button) -> {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, button) -> {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    });
            // AlertDialog.Builder.setOnDismissListener exists only from API 17, hence the guard.
            // Where it is set, closing the dialog by back or an outside touch also cancels the
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialogBuilder.setOnDismissListener(dialog -> token.cancelPermissionRequest());
            }
            dialogBuilder.show();
        } else {
            token.cancelPermissionRequest();
        }
    }


    private static String reportToString(MultiplePermissionsReport report) {
        // For two granted and one denied, this gives "3 permissions requested. 2 granted (x, y). 1
        // denied (z). ".
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            granted.add(response.getPermissionName());
        }
        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
            denied.add(response.getPermissionName());
        }
        StringBuilder message = new StringBuilder();
        message.append(granted.size() + denied.size())
                .append(" permissions requested. ");
        appendList(message, granted, "granted");
        appendList(message, denied, "denied");
        return message.toString();
    }

    private static void appendList(StringBuilder stringBuilder, List<String> list, String action) {
        // An empty list still appends its count, for example "0 denied. ", and the names in
        // parentheses are added only when the list is not empty.
        stringBuilder.append(list.size()).append(" ").append(action);
        if (!list.isEmpty()) {
            stringBuilder.append(" (").append(TextUtils.join(", ", list)).append(")");
        }
        stringBuilder.append(". ");
    }
}
