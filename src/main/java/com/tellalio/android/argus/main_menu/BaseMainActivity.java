package com.tellalio.android.argus.main_menu;

import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * Base of the screens opened from the main menu.
 */
public abstract class BaseMainActivity extends BaseCommonActivity {
}
