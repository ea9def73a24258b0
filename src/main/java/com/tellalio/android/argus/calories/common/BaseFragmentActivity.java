package com.tellalio.android.argus.calories.common;

import android.support.v4.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * A screen that shows fragments in its @id/fragment_container.
 */
public class BaseFragmentActivity extends BaseCommonActivity {

    /** Shows the fragment in place of the current one. */
    public void push(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
