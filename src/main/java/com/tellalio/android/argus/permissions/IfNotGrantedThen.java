package com.tellalio.android.argus.permissions;

/**
 * What to do when a requested permission was not granted.
 */
public interface IfNotGrantedThen extends Runnable {
}
