/*
 * Public empty abstract class declaring no members or behaviour.
 */
package com.lorvevo.edgenotification.NotificationManager;

public abstract class NotificationTemplate {
}
