/*
 * Turns a click on a GeneralFragment row into an action chosen by view id. The list rows and the
 * preview button go to the host through FragmentCallbacks. The setting and permission rows call
 * toggle on their switch, so the switch's own change listener does the storing or the permission
 * handling.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.view.View;

import com.lorvevo.edgenotification.R;

/**
 * Rows of GeneralFragment: a setting row toggles its switch, the list rows open their list and
 * the preview button posts a sample notification.
 */
class GeneralClickListener implements View.OnClickListener {
    private final GeneralFragment fragment;

    GeneralClickListener(GeneralFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and the click does nothing.
        switch (v.getId()) {
            case R.id.fav_item:
                fragment.callbacks.openAppList(true);
                break;
            case R.id.black_item:
                fragment.callbacks.openAppList(false);
                break;
            case R.id.btn_preview:
                fragment.callbacks.showPreview();
                break;
            case R.id.notification_permission_item:
                fragment.notificationSwitch.toggle();
                break;
            case R.id.overlay_permission_item:
                fragment.overlaySwitch.toggle();
                break;
            case R.id.enable_noti_item:
                fragment.mainSwitch.toggle();
                break;
            case R.id.show_lock_item:
                fragment.wakeupSwitch.toggle();
                break;
            case R.id.cancel_notification_item:
                fragment.cancelSwitch.toggle();
                break;
        }
    }
}
