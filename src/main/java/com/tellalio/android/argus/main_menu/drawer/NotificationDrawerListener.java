package com.tellalio.android.argus.main_menu.drawer;

/**
 * Told how many notifications the drawer has.
 */
public interface NotificationDrawerListener {
    void setNotificationAmount(int notificationAmount);
}
