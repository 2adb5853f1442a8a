/*
 * Serves all five switches of GeneralFragment, choosing by button id. The three setting switches
 * copy their value into a fragment field and NotificationPrefs. The two permission switches store
 * nothing: they compare the wanted state with the actual permission and open the settings page if
 * the two differ. Then the fragment refreshes the switch. The fragment's awaitingPermission flag
 * keeps a second page from opening on top of the first.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.lorvevo.edgenotification.NotificationManager.GalaxyNotificationService;
import com.lorvevo.edgenotification.R;
import com.lorvevo.edgenotification.util.AppHelper;

import app.notification.NotificationPrefs;

/**
 * Switches of GeneralFragment: the setting switches store their value; the two permission
 * switches open the system settings page once and then show the real state again.
 */
class GeneralCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final GeneralFragment fragment;

    GeneralCheckedListener(GeneralFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        NotificationPrefs prefs = NotificationPrefs.getInstance(fragment.context);
        switch (button.getId()) {
            case R.id.switch_enable_main:
                fragment.mainEnabled = isChecked;
                prefs.setPersistent(isChecked);
                // Only turning the switch on starts the service with the enable action; turning it
                // off just stores false. The hint shows if either the overlay permission or the
                // listener access is still missing.
                if (isChecked) {
                    fragment.context.startService(new Intent(fragment.context, GalaxyNotificationService.class)
                            .setAction("ACTION_ENABLE_PERSISTANT"));
                    if (!AppHelper.hasOverlayPermission(fragment.context)
                            || !GalaxyNotificationService.isListenerEnabled(fragment.context)) {
                        fragment.showPermissionHint();
                    }
                }
                break;
            case R.id.switch_wakeup:
                fragment.wakeupEnabled = isChecked;
                prefs.setShowOnLockScreen(isChecked);
                break;
            case R.id.switch_cancel:
                fragment.cancelEnabled = isChecked;
                prefs.setCancelDefaultNotification(isChecked);
                break;
            case R.id.switch_overlay_per:
                // For example, with no overlay permission and the switch turned on, true differs
                // from false and the page opens. If a later call brings the switch value in line
                // with the permission, nothing opens. refreshOverlaySwitch runs either way.
                if (isChecked != AppHelper.hasOverlayPermission(fragment.context)) {
                    // The "package:" URI takes the settings page straight to this app's own entry.
                    openSettings(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + fragment.context.getPackageName())));
                }
                fragment.refreshOverlaySwitch();
                break;
            case R.id.switch_notification_per:
                if (isChecked != GalaxyNotificationService.isListenerEnabled(fragment.context)) {
                    openSettings(GalaxyNotificationService.getListenerSettingsIntent());
                }
                fragment.refreshNotificationSwitch();
                break;
        }
    }

    private void openSettings(Intent intent) {
        // One settings page at a time; onResume clears the flag on return.
        if (!fragment.awaitingPermission) {
            fragment.awaitingPermission = true;
            fragment.startActivity(intent);
        }
    }
}
