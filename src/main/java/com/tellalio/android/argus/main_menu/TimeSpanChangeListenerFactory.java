package com.tellalio.android.argus.main_menu;

import android.content.res.Resources;

import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;

/**
 * Makes the listener that decides which insights ranges a user may open.
 */
public class TimeSpanChangeListenerFactory {

    private final String mProVersionPackageId;

    private TimeSpanChangeListenerFactory(String proVersionPackageId) {
        mProVersionPackageId = proVersionPackageId;
    }

    /** Locked ranges prompt an upgrade to the given pro version. */
    public static TimeSpanChangeListenerFactory promptingUpgradeTo(String proVersionPackageId) {
        return new TimeSpanChangeListenerFactory(proVersionPackageId);
    }

    public OnTimeSpanRangeChangedListener create(Resources resources) {
        return new LockingTimeSpanChangeListener(mProVersionPackageId);
    }
}
