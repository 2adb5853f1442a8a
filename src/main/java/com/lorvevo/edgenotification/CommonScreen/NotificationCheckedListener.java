/*
 * Copies each NotificationFragment switch into a fragment field and NotificationPrefs as it flips,
 * so both change together. Two switches store numbers rather than booleans.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.widget.CompoundButton;

import com.lorvevo.edgenotification.R;

import app.notification.NotificationPrefs;

/**
 * Switches of NotificationFragment store their setting; big is size 3 (off 2), position is the
 * bottom, 3 (off the top, 1).
 */
class NotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final NotificationFragment fragment;

    NotificationCheckedListener(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        NotificationPrefs prefs = NotificationPrefs.getInstance(fragment.context);
        // An id not listed falls through, and nothing is stored.
        switch (button.getId()) {
            case R.id.switch_swipe:
                fragment.swipeEnabled = isChecked;
                prefs.setSwipeToDismiss(isChecked);
                break;
            case R.id.switch_hide:
                fragment.hideEnabled = isChecked;
                prefs.setNotificationHideContent(isChecked);
                break;
            case R.id.switch_big:
                fragment.bigEnabled = isChecked;
                // The switch writes only sizes 2 and 3; size 1 is never stored here.
                prefs.setNotiSize(isChecked ? 3 : 2);
                break;
            case R.id.switch_position:
                fragment.positionEnabled = isChecked;
                // Only 3 and 1 are written; the center value, 2, never comes from this switch.
                prefs.setNotiPositionTest(isChecked ? 3 : 1);
                break;
            case R.id.switch_rounded:
                fragment.roundedEnabled = isChecked;
                prefs.setNotiRounded(isChecked);
                break;
        }
    }
}
