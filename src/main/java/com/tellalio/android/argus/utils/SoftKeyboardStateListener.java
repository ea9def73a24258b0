package com.tellalio.android.argus.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from how much of the root view the window still
 * shows: a keyboard covers more than a quarter of it.
 */
public class SoftKeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /** Told when the soft keyboard opens or closes. */
    public interface SoftKeyboardStateInterface {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final View mRootView;
    private final SoftKeyboardStateInterface mCallback;
    private boolean mKeyboardShown;

    public SoftKeyboardStateListener(View rootView, SoftKeyboardStateInterface callback) {
        mRootView = rootView;
        mCallback = callback;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int height = mRootView.getRootView().getHeight();
        boolean shown = height - visible.bottom > height / 4;
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            if (shown) {
                mCallback.onSoftKeyboardShow();
            } else {
                mCallback.onSoftKeyboardHide();
            }
        }
    }

    public void unregister() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
