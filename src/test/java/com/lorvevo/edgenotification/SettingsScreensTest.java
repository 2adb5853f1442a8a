/*
 * Checks that the display and size settings screens store only user actions: row clicks, pressed
 * switches and radio buttons, and a seek bar when tracking stops. A check made from code changes
 * what is shown but not what is stored.
 */
package com.lorvevo.edgenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.lorvevo.edgenotification.Setting.NotificationDisplayActivity;
import com.lorvevo.edgenotification.Setting.NotificationSizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notification.NotificationPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void displayScreenStoresRowClicksPressedSwitchesAndTheStoppedSeekBar() {
        NotificationPrefs prefs = NotificationPrefs.getInstance(RuntimeEnvironment.getApplication());
        // 3000 ms is stored before the activity is built, so the seek bar starts at that value.
        prefs.setDisplayTime(3000);
        Activity activity = Robolectric.buildActivity(NotificationDisplayActivity.class).setup().get();
        boolean rounded = prefs.isNotiRounded();

        activity.findViewById(R.id.rounded_item).performClick();
        assertEquals(!rounded, prefs.isNotiRounded());
        assertEquals(!rounded, ((SwitchCompat) activity.findViewById(R.id.switch_rounded)).isChecked());

        boolean swipe = prefs.isSwipeToDismiss();
        SwitchCompat swipeSwitch = activity.findViewById(R.id.switch_swipe);
        // The swipe switch is pressed before toggling so the change counts as the user's and is
        // stored.
        swipeSwitch.setPressed(true);
        swipeSwitch.toggle();
        assertEquals(!swipe, prefs.isSwipeToDismiss());

        SeekBar seekBar = activity.findViewById(R.id.seek_time);
        // Let go without moving: the time shown stays stored.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(3000, prefs.getDisplayTime());
        assertEquals(3000, seekBar.getProgress());
        // Moving the bar to 2500 and releasing it stores 2500.
        seekBar.setProgress(2500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(2500, prefs.getDisplayTime());
    }

    @Test
    public void sizeScreenStoresPressedButtonsOnly() {
        Activity activity = Robolectric.buildActivity(NotificationSizeActivity.class).setup().get();
        // The preferences are set after the screen is built; the pressed clicks below must change
        // them from 1 and 2 to 3.
        NotificationPrefs prefs = NotificationPrefs.getInstance(activity);
        prefs.setNotiPositionTest(1);
        prefs.setNotiSize(2);

        RadioButton bottom = activity.findViewById(R.id.rd_bottom);
        bottom.setPressed(true);
        bottom.performClick();
        assertEquals(3, prefs.getNotiPositionTest());

        RadioButton big = activity.findViewById(R.id.rd_big);
        big.setPressed(true);
        big.performClick();
        assertEquals(3, prefs.getNotiSize());

        // A check made from code is not stored.
        ((RadioGroup) activity.findViewById(R.id.rd_group_size)).check(R.id.rd_small);
        // After the code-made check, small is checked and big is not, yet the stored size stays 3.
        assertEquals(3, prefs.getNotiSize());
        assertTrue(((RadioButton) activity.findViewById(R.id.rd_small)).isChecked());
        assertFalse(big.isChecked());
    }
}
