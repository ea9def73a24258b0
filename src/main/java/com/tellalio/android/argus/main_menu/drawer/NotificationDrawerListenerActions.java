/*
 * Holds the handler for notification counts; its body ignores the count.
 */
package com.tellalio.android.argus.main_menu.drawer;

public class NotificationDrawerListenerActions {
    static void handleNotificationAmount(int notificationAmount) {}
}
