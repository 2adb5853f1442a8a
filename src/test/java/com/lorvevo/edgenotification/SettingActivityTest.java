/*
 * Drives the main settings screen and checks that each control writes the matching
 * NotificationPrefs value or starts the right screen or service. setUp stores popups off, size 2
 * and position 1 before the activity is built, so the screen starts from known values. switchOf
 * looks switches up by id. The preview test also runs the notification service, to confirm that
 * the sample the screen posts really pops up.
 */
package com.lorvevo.edgenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.lorvevo.edgenotification.Applications.AppListActivity;
import com.lorvevo.edgenotification.NotificationManager.GalaxyNotificationService;
import com.lorvevo.edgenotification.Setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.notification.AppNotificationDatabase;
import app.notification.NotificationPrefs;
import apps.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application context;
    private NotificationPrefs prefs;
    private ActivityController<SettingActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = NotificationPrefs.getInstance(context);
        // Popups start off, so the main-switch test can see its click turn them on.
        prefs.setPersistent(false);
        prefs.setNotiSize(2);
        prefs.setNotiPositionTest(1);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    private SwitchCompat switchOf(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void rowClicksToggleTheirSwitchAndStoreTheSetting() {
        // The current values are read first because the tests do not fix them. Each row click must
        // flip exactly its own setting, and the rounded switch must follow its setting.
        boolean wakeup = prefs.isShowOnLockScreen();
        boolean cancel = prefs.isCancelDefaultNotification();
        boolean swipe = prefs.isSwipeToDismiss();
        boolean hide = prefs.isNotificationHideContent();
        boolean rounded = prefs.isNotiRounded();
        activity.findViewById(R.id.show_lock_item).performClick();
        activity.findViewById(R.id.cancel_notification_item).performClick();
        activity.findViewById(R.id.swipe_item).performClick();
        activity.findViewById(R.id.hide_content_item).performClick();
        activity.findViewById(R.id.rounded_item).performClick();

        assertEquals(!wakeup, prefs.isShowOnLockScreen());
        assertEquals(!cancel, prefs.isCancelDefaultNotification());
        assertEquals(!swipe, prefs.isSwipeToDismiss());
        assertEquals(!hide, prefs.isNotificationHideContent());
        assertEquals(!rounded, prefs.isNotiRounded());
        assertEquals(!rounded, switchOf(R.id.switch_rounded).isChecked());
    }

    @Test
    public void bigAndPositionSwitchesStoreSizeAndPlace() {
        // From size 2 and position 1, turning both switches on stores 3 and 3; clicking the rows
        // toggles them back to 2 and 1.
        switchOf(R.id.switch_big).toggle();
        switchOf(R.id.switch_position).toggle();
        assertEquals(3, prefs.getNotiSize());
        assertEquals(3, prefs.getNotiPositionTest());

        activity.findViewById(R.id.big_item).performClick();
        activity.findViewById(R.id.noti_position_item).performClick();
        assertEquals(2, prefs.getNotiSize());
        assertEquals(1, prefs.getNotiPositionTest());
    }

    @Test
    public void stoppedSeekBarStoresTheDisplayTime() {
        SeekBar seekBar = activity.findViewById(R.id.seek_time);
        // The display time is stored from the bar's progress when tracking stops, here 4200 ms.
        seekBar.setProgress(4200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(4200, prefs.getDisplayTime());
    }

    @Test
    public void listRowsOpenTheirList() {
        // The defaults given to getBooleanExtra are the opposite of the expected value, so a
        // missing extra fails the test.
        activity.findViewById(R.id.fav_item).performClick();
        Intent favourites = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), favourites.getComponent().getClassName());
        assertTrue(favourites.getBooleanExtra(AppListActivity.EXTRA_FAVORITES, false));

        activity.findViewById(R.id.black_item).performClick();
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra(AppListActivity.EXTRA_FAVORITES, true));
    }

    @Test
    public void previewPostsASampleNotificationThatPopsUpEvenAfterAQuietCopy() {
        // A favourite's notification is handed over with cancelling on, so the service posts a
        // quiet copy, and keep-notification must be set afterwards.
        prefs.setPersistent(true);
        prefs.setCancelDefaultNotification(true);
        new AppNotificationDatabase(context).insertApp(new AppInfo(0, "Chat", "com.example.chat", 0, 0, 1, 0));
        GalaxyNotificationService service = Robolectric.buildService(GalaxyNotificationService.class).create().get();
        hand(service, "com.example.chat", 7, new Notification.Builder(context, "chat").setSmallIcon(R.drawable.ic_swipe)
                .setContentTitle("Anna").setContentText("Hello").build());
        assertTrue(prefs.isKeepNotification());

        // The preview is expected as notification id 1 carrying the preview text. Handing it back
        // from this app's own package must add a popup with the app name and that text, checked on
        // the last popup because Chat's popup is still up.
        activity.findViewById(R.id.btn_preview).performClick();
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(context.getString(R.string.preview_text), posted.extras.getString(Notification.EXTRA_TEXT));
        hand(service, context.getPackageName(), 1, posted);
        List<View> popups = GalaxyNotificationServiceTest.popups();
        assertEquals(List.of("Edge Notification", context.getString(R.string.preview_text)),
                GalaxyNotificationServiceTest.texts(popups.get(popups.size() - 1)));
    }

    /**
     * Unlike post in the service test, this delivers the notification without registering it as
     * active, then drains the main looper.
     */
    private void hand(GalaxyNotificationService service, String pkg, int id, Notification notification) {
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainSwitchStoresStartsTheServiceAndHintsAtMissingPermissions() {
        // Clicking the main row must store popups on, start the service with
        // ACTION_ENABLE_PERSISTANT and, with no permissions granted in the test, show the
        // permission toast.
        activity.findViewById(R.id.enable_noti_item).performClick();
        assertTrue(prefs.isPersistent());
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(GalaxyNotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_ENABLE_PERSISTANT", service.getAction());
        assertEquals(context.getString(R.string.enable_permission_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionSwitchesOpenSystemSettingsAndShowTheRealStateOnReturn() {
        // Toggling the listener switch opens the system listener settings but leaves the switch
        // off, because access is not actually granted.
        switchOf(R.id.switch_notification_per).toggle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(switchOf(R.id.switch_notification_per).isChecked());

        // Listing this service's flattened component name in enabled_notification_listeners grants
        // access; pause and resume then make the switch show it.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, GalaxyNotificationService.class).flattenToString());
        controller.pause().resume();
        assertTrue(switchOf(R.id.switch_notification_per).isChecked());

        // The overlay row opens the overlay permission settings, and its switch also stays off
        // until permission is really granted.
        activity.findViewById(R.id.overlay_permission_item).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(switchOf(R.id.switch_overlay_per).isChecked());
    }
}
