/*
 * Supplies one shared disconnection callback for ServiceBinderHelper; each create() call returns
 * the same object, whose callback forwards to
 * ServiceBinderHelperCallbacks.handleServiceDisconnected(), which does nothing.
 */
package com.tellalio.android.argus.utils;

final class OnServiceDisconnectedCallbackImpl implements ServiceBinderHelper.OnServiceDisconnectedCallback {
    private static final OnServiceDisconnectedCallbackImpl instance = new OnServiceDisconnectedCallbackImpl();

    private OnServiceDisconnectedCallbackImpl() {
    }

    public static ServiceBinderHelper.OnServiceDisconnectedCallback create() {
        return instance;
    }

    @Override
    public void onServiceDisconnected() {
        ServiceBinderHelperCallbacks.handleServiceDisconnected();
    }
}
