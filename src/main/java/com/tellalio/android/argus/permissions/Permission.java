/*
 * Maps each permission the app requests to the identifier string given to the system. It also
 * supplies that permission's request behavior through a single provider shared by all constants.
 */
package com.tellalio.android.argus.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

public enum Permission {

    CAMERA(Manifest.permission.CAMERA),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),
    STEP_COUNTS_CHANGED("si.modula.android.instantheartratf.intents.STEPS_COUNT_CHANGED"),
    BODY_SENSORS(Manifest.permission.BODY_SENSORS);

    /**
     * This is the raw identifier. For example, toString on CAMERA yields
     * Permission{android.permission.CAMERA}.
     */
    final @NonNull String permissionId;

    Permission(@NonNull String permissionId) {
        this.permissionId = permissionId;
    }


    /**
     * One shared provider serves every constant, and behavingAsUsual asks it for the behavior of
     * the calling constant.
     */
    private static final PermissionBehaviorProvider PROVIDER =
            new PermissionBehaviorProvider();
    public PermissionRequestBehavior behavingAsUsual() {
        return PROVIDER.getBehavior(this);
    }

    @Override
    public String toString() {
        return String.format("Permission{%s}", permissionId);
    }
}
