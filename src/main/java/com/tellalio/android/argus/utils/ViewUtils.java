package com.tellalio.android.argus.utils;

import android.animation.LayoutTransition;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {
    /**
     * Animates children appearing and disappearing and, when {@code animateChanges}, the group's
     * own size and position changes too.
     */
    public static void setLayoutTransitionToAnimateAll(ViewGroup viewGroup, boolean animateChanges) {
        LayoutTransition transition = new LayoutTransition();
        if (animateChanges) {
            transition.enableTransitionType(LayoutTransition.CHANGING);
        }
        viewGroup.setLayoutTransition(transition);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
