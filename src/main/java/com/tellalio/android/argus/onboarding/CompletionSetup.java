package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * The calories app's last onboarding screen; this app ends its onboarding at SignMeUpActivity.
 */
public class CompletionSetup extends BaseCommonActivity {
}
