/*
 * Passes the condition string unchanged to PostNotificationRuntimePermissionManager.setCondition,
 * with no parsing or checks here.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import com.taltavik.platform.PostNotificationRuntimePermissionManager;

/**
 * The remote config's condition for asking the notification permission (the levels after which
 * the game asks), handed to the game's permission manager.
 */
public class RunTimePermissionManagerForNotifiation {
    public static void setCondition(String condition) {
        PostNotificationRuntimePermissionManager.setCondition(condition);
    }
}
