/*
 * Each row click toggles its switch in NotificationFragment, and the switch's change listener then
 * stores the value. The preview button goes to the host's callbacks.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.view.View;

import com.lorvevo.edgenotification.R;

/**
 * Rows of NotificationFragment toggle their switch; the preview button posts a sample
 * notification.
 */
class NotificationClickListener implements View.OnClickListener {
    private final NotificationFragment fragment;

    NotificationClickListener(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // An id not listed here is ignored.
        switch (v.getId()) {
            case R.id.swipe_item:
                fragment.swipeSwitch.toggle();
                break;
            case R.id.hide_content_item:
                fragment.hideSwitch.toggle();
                break;
            case R.id.big_item:
                fragment.bigSwitch.toggle();
                break;
            case R.id.noti_position_item:
                fragment.positionSwitch.toggle();
                break;
            case R.id.rounded_item:
                fragment.roundedSwitch.toggle();
                break;
            case R.id.btn_preview:
                fragment.callbacks.showPreview();
                break;
        }
    }
}
