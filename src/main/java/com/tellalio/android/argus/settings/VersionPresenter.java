/*
 * Writes the settings_version string, formatted with the build's version name, into the given text
 * view; a null view is left alone.
 */
package com.tellalio.android.argus.settings;

import android.widget.TextView;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;

/**
 * Shows the app's version on the settings screens.
 */
public class VersionPresenter {

    public static void setVersion(TextView textView) {
        if (textView != null) {
            textView.setText(textView.getContext().getString(R.string.settings_version, BuildConfig.VERSION_NAME));
        }
    }
}
