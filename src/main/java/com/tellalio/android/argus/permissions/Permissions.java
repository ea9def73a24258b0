package com.tellalio.android.argus.permissions;

/**
 * Groups of permissions that are asked for together.
 */
public final class Permissions {

    public enum Preset {
        EXTERNAL_STORAGE(Permission.READ_STORAGE, Permission.WRITE_STORAGE);

        final Permission[] permissions;

        Preset(Permission... permissions) {
            this.permissions = permissions;
        }
    }

    private Permissions() {
    }
}
