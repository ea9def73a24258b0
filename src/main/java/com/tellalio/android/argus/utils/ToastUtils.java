/*
 * Creates toasts for the app. Error toasts recolour the toast's standard message text red, while
 * info toasts are plain.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts for errors (red text) and information.
 */
public class ToastUtils {
    public static Toast makeErrorToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // When the toast has no view, or its view holds no android.R.id.message text, the toast is
        // returned with its default text colour.
        TextView message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        if (message != null) {
            message.setTextColor(Color.RED);
        }
        return toast;
    }

    public static Toast makeInfoToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
