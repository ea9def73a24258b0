package com.tellalio.android.argus.settings;

import com.tellalio.android.argus.fragments.OptionsFragment;

/**
 * One group of a settings screen (declared in its layout); {@link SettingsHelper} fills its rows.
 */
public class SettingsFragment extends OptionsFragment {
}
