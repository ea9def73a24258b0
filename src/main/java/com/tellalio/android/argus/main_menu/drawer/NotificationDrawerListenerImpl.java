/*
 * A single shared NotificationDrawerListener is created eagerly at class load, and the private
 * constructor leaves getInstance as the only way to obtain it; counts pass straight to
 * NotificationDrawerListenerActions.
 */
package com.tellalio.android.argus.main_menu.drawer;

final class NotificationDrawerListenerImpl implements NotificationDrawerListener {

    private static final NotificationDrawerListenerImpl instance = new NotificationDrawerListenerImpl();

    private NotificationDrawerListenerImpl() {}

    public static NotificationDrawerListener getInstance() {
        return instance;
    }

    @Override
    public void setNotificationAmount(int notificationAmount) {
        NotificationDrawerListenerActions.handleNotificationAmount(notificationAmount);
    }
}
