/*
 * Empty package-private abstract class with no members or behaviour.
 */
package com.lorvevo.edgenotification.NotificationManager;

abstract class AbstractNotificationItem {
}
