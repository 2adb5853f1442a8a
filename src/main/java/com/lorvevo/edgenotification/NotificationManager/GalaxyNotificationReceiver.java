package com.lorvevo.edgenotification.NotificationManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notification.AppNotificationDatabase;
import apps.AppInfo;

/**
 * Registered by the listener service; when an app is uninstalled, its stored row is deleted.
 */
public class GalaxyNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An update also sends PACKAGE_REMOVED, with EXTRA_REPLACING set; its row stays.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && intent.getData() != null
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Only the package name is filled in; every other field stays at its default.
            AppInfo appInfo = new AppInfo();
            // For "package:com.example" the scheme-specific part is "com.example".
            appInfo.setPackageName(intent.getData().getSchemeSpecificPart());
            new AppNotificationDatabase(context).deleteApp(appInfo);
        }
    }
}
