/*
 * Requests runtime permissions through Dexter for one activity, either one permission or a preset
 * group per call. It leaves the outcome to PermissionRequestOutcomeListener, which receives the
 * activity, the texts and the granted and denied actions. Each call starts a new check.
 */
package com.tellalio.android.argus.permissions;

import android.app.Activity;

import com.karumi.dexter.Dexter;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through Dexter; the outcome runs the given actions and explains a
 * denial (see {@link PermissionRequestOutcomeListener}).
 */
public final class PermissionsHandler {
    private final Activity mActivity;

    private PermissionsHandler(Activity activity) {
        mActivity = activity;
    }

    public static PermissionsHandler withContextOf(Activity activity) {
        return new PermissionsHandler(activity);
    }

    /**
     * The texts come from the permission itself via behavingAsUsual, whereas the preset overload
     * takes them from the caller.
     */
    public void tryToObtain(Permission permission, Runnable onGranted, Runnable onDenied) {
        Dexter.withActivity(mActivity)
                .withPermission(permission.permissionId)
                .withListener(new PermissionRequestOutcomeListener(mActivity, permission.behavingAsUsual(), onGranted, onDenied))
                .check();
    }

    public void tryToObtain(Permissions.Preset preset, PermissionRequestBehavior behavior, Runnable onGranted, IfNotGrantedThen onDenied) {
        // IDs keep the preset's order, e.g. READ_STORAGE then WRITE_STORAGE for EXTERNAL_STORAGE.
        List<String> permissionIds = new ArrayList<>();
        for (Permission permission : preset.permissions) {
            permissionIds.add(permission.permissionId);
        }
        Dexter.withActivity(mActivity)
                .withPermissions(permissionIds)
                .withListener(new PermissionRequestOutcomeListener(mActivity, behavior, onGranted, onDenied))
                .check();
    }
}
