package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Helpers for contexts that may or may not be activities.
 */
public class ContextUtils {
    /** Starts an activity; a context that is not an activity starts it in a new task. */
    public static void startActivity(Context context, Intent intent, @Nullable Bundle options) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }

    public static void finishIfActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static boolean isNotFinishing(Activity activity) {
        return !isGoneOrFinishing(activity);
    }

    public static boolean isGoneOrFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when the fragment is not on screen: detached, hidden or its activity going. */
    public static boolean isOutOfSight(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isHidden() || isGoneOrFinishing(fragment.getActivity());
    }
}
