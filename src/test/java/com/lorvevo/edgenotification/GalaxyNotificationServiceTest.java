/*
 * Exercises the notification listener service by handing it StatusBarNotification objects directly
 * and inspecting the overlay windows recorded by Robolectric's window manager. setUp stores
 * preferences under which popups show, seeds Chat as a favourite with a green background and
 * yellow text and Spam as hidden, then creates the service. post builds a notification whose
 * content intent carries its text, registers it as active, delivers it and drains the main looper.
 * popups and texts read back the shown windows and their visible strings, and the settings screen
 * test reuses them.
 */
package com.lorvevo.edgenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevo.edgenotification.CommonScreen.LockScreenActivity;
import com.lorvevo.edgenotification.NotificationManager.GalaxyNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.notification.AppNotificationDatabase;
import app.notification.NotificationPrefs;
import apps.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class GalaxyNotificationServiceTest {
    private static final String CHAT = "com.example.chat";
    private static final String SPAM = "com.example.spam";

    private Application context;
    private NotificationPrefs prefs;
    private AppNotificationDatabase store;
    private GalaxyNotificationService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = NotificationPrefs.getInstance(context);
        // Every preference the service reads is set explicitly, so each test starts from popups
        // on, nothing cancelled, default colours and content shown, and changes only the setting
        // it examines.
        prefs.setPersistent(true);
        prefs.setCancelDefaultNotification(false);
        prefs.setKeepNotification(false);
        prefs.setCustomColor(false);
        prefs.setShowOnLockScreen(true);
        prefs.setNotificationHideContent(false);
        store = new AppNotificationDatabase(context);
        // The colours 0xFF00AA00 (background) and 0xFFFFFF00 (text) are what the custom colour
        // test expects on the popup; Spam is hidden and has no colours.
        store.insertApp(new AppInfo(0, "Chat", CHAT, 0xFF00AA00, 0xFFFFFF00, 1, 0));
        store.insertApp(new AppInfo(0, "Spam", SPAM, 0, 0, 0, 1));
        service = Robolectric.buildService(GalaxyNotificationService.class).create().get();
    }

    private StatusBarNotification post(String pkg, String title, String text, int flags) {
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("chat://" + text)), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, "chat").setSmallIcon(R.drawable.ic_swipe)
                .setContentTitle(title).setContentText(text).setContentIntent(open).build();
        notification.flags |= flags;
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, text.hashCode(), null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        // Registering the notification as active lets tests use getActiveNotifications to see
        // whether the service cancelled it.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        return sbn;
    }

    /**
     * Every view currently added through the application's window manager, in the order added;
     * views already removed are not included.
     */
    static List<View> popups() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /**
     * Collects text depth-first in child order. A TextView that is INVISIBLE or GONE is skipped,
     * but a ViewGroup's children are visited whatever the group's own visibility.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Requiring exactly one window is how tests show that repeats reuse a popup instead of
     * stacking new ones.
     */
    private View onlyPopup() {
        assertEquals(1, popups().size());
        return popups().get(0);
    }

    @Test
    public void favouriteNotificationShowsAPopupThatGathersRepeatsAndOpensOnClick() {
        post(CHAT, "Anna", "Hello", 0);
        View popup = onlyPopup();
        assertEquals(List.of("Anna", "Hello"), texts(popup));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        // The popup is expected to be a system overlay window rather than part of an activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        post(CHAT, "Anna", "Are you there?", 0);
        assertEquals(List.of("Anna", "Are you there?"), texts(onlyPopup()));

        popup.performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Uri.parse("chat://Are you there?"), opened.getData());
        assertTrue(popups().isEmpty());
    }

    @Test
    public void iconLargerThanTheImageViewIsShownScaledDown() {
        // A 400×400 PNG icon is bigger than the image view. After scaling, its drawn width (scaleX
        // times intrinsic width) must equal maxWidth / 3.5 to within 0.01; a 350 px maximum would
        // give 100 px.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Notification notification = new Notification.Builder(context, "chat").setContentTitle("Anna").setContentText("Photo")
                .setSmallIcon(Icon.createWithData(png.toByteArray(), 0, png.size())).build();
        service.onNotificationPosted(new StatusBarNotification(CHAT, CHAT, 7, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // The icon's ImageView is expected to be the popup's first child.
        ImageView image = (ImageView) ((ViewGroup) onlyPopup()).getChildAt(0);
        // Its larger side is drawn at a 3.5th of the image view's maximum width.
        assertEquals(image.getMaxWidth() / 3.5f, image.getScaleX() * image.getDrawable().getIntrinsicWidth(), 0.01f);
    }

    @Test
    public void removedNotificationDismissesItsPopup() {
        // Removing the same StatusBarNotification through onNotificationRemoved must take its
        // popup down once the looper runs.
        StatusBarNotification sbn = post(CHAT, "Anna", "Hello", 0);
        onlyPopup();
        service.onNotificationRemoved(sbn);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popups().isEmpty());
    }

    @Test
    public void popupLeavesAfterTheDisplayTime() {
        // With 2000 ms as the display time, advancing the clock by 2100 ms, 100 ms past it, must
        // dismiss the popup.
        prefs.setDisplayTime(2000);
        post(CHAT, "Anna", "Hello", 0);
        onlyPopup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertTrue(popups().isEmpty());
    }

    @Test
    public void popupSizePlaceAndCornersFollowTheSettings() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Size 3, position 3 and square corners should give a popup the full screen width,
        // anchored bottom-centre at y = 70, with a zero corner radius.
        prefs.setNotiSize(3);
        prefs.setNotiPositionTest(3);
        prefs.setNotiRounded(false);
        post(CHAT, "Anna", "Big", 0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) onlyPopup().getLayoutParams();
        assertEquals(screenWidth, params.width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(70, params.y);
        assertEquals(0f, ((GradientDrawable) onlyPopup().getBackground()).getCornerRadius(), 0f);
        // Reposting the same text and removing it clears the big popup, so onlyPopup below sees
        // only the small one.
        service.onNotificationRemoved(post(CHAT, "Anna", "Big", 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Size 1 and position 1 should give a rounded popup at 3/5 of the screen width, anchored
        // top-centre; a 1080 px screen would give 648 px.
        prefs.setNotiSize(1);
        prefs.setNotiPositionTest(1);
        prefs.setNotiRounded(true);
        post(CHAT, "Anna", "Small", 0);
        params = (WindowManager.LayoutParams) onlyPopup().getLayoutParams();
        assertEquals(screenWidth * 3 / 5, params.width);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertTrue(((GradientDrawable) onlyPopup().getBackground()).getCornerRadius() > 0f);
    }

    @Test
    public void swipeDismissesOnlyWhenSwipeToDismissIsOn() {
        // With swipe-to-dismiss off, a swipe leaves the popup up. The next post updates that same
        // popup, and once the setting is on the same swipe must remove it.
        prefs.setSwipeToDismiss(false);
        post(CHAT, "Anna", "Hello", 0);
        swipe(onlyPopup());
        onlyPopup();

        prefs.setSwipeToDismiss(true);
        post(CHAT, "Anna", "Again", 0);
        swipe(onlyPopup());
        assertTrue(popups().isEmpty());
    }

    private static void swipe(View popup) {
        // A rightward drag at y = 10 from x = 10 to x = 400 over 20 ms.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400, 10, 0));
    }

    @Test
    public void blackListedNotificationIsCancelled() {
        // Spam is on the black list, so its notification must be cancelled (no active
        // notifications left) and no popup shown.
        post(SPAM, "Win", "A prize", 0);
        assertEquals(0, service.getActiveNotifications().length);
        assertTrue(popups().isEmpty());
    }

    @Test
    public void nothingShowsWhenSwitchedOffPausedOrForSummariesAndOngoing() {
        // Nothing may pop up while the service is switched off, for group summaries, for ongoing
        // events, for apps that are not favourites, or under do-not-disturb
        // (INTERRUPTION_FILTER_NONE).
        prefs.setPersistent(false);
        post(CHAT, "Anna", "Off", 0);
        assertTrue(popups().isEmpty());

        prefs.setPersistent(true);
        post(CHAT, "Anna", "Summary", Notification.FLAG_GROUP_SUMMARY);
        post(CHAT, "Anna", "Ongoing", Notification.FLAG_ONGOING_EVENT);
        post("com.example.other", "Bob", "Not a favourite", 0);
        assertTrue(popups().isEmpty());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        post(CHAT, "Anna", "Do not disturb", 0);
        assertTrue(popups().isEmpty());

        // This app's own notifications show without being a favourite.
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        post(context.getPackageName(), "Preview", "Own", 0);
        assertEquals(List.of("Preview", "Own"), texts(onlyPopup()));
    }

    @Test
    public void cancelDefaultCancelsVibratesAndPostsAQuietCopy() {
        // Cancelling the default notification must still show the popup, run the vibrator for 200
        // ms and post exactly one replacement notification titled with the app name and the
        // sender. The replacement goes to the keep_notification channel, which has low importance.
        prefs.setCancelDefaultNotification(true);
        post(CHAT, "Anna", "Hello", 0);

        assertEquals(0, service.getActiveNotifications().length);
        onlyPopup();
        assertEquals(200, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(context.getString(R.string.app_name) + ": Anna", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                context.getSystemService(NotificationManager.class).getNotificationChannel("keep_notification").getImportance());
    }

    @Test
    public void lockedDarkScreenWakesStartsTheLockScreenAndHidesContent() {
        // A locked keyguard together with a non-interactive screen should show placeholder and
        // unlock strings instead of the title and text, hold a wake lock and start the lock screen
        // activity.
        prefs.setNotificationHideContent(true);
        shadowOf(context.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        post(CHAT, "Anna", "Secret", 0);

        assertEquals(List.of(context.getString(R.string.hide_content_on_lock_screen_notification), context.getString(R.string.unlock)),
                texts(onlyPopup()));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void customColoursUseTheFavouritesStoredColours() {
        // With custom colours on, the popup's gradient starts with Chat's stored background
        // colour, and the heading (the first child of the popup's second child) uses its stored
        // text colour.
        prefs.setCustomColor(true);
        post(CHAT, "Anna", "Hello", 0);
        View popup = onlyPopup();
        assertEquals(0xFF00AA00, ((GradientDrawable) popup.getBackground()).getColors()[0]);
        TextView heading = (TextView) ((ViewGroup) ((ViewGroup) popup).getChildAt(1)).getChildAt(0);
        assertEquals(0xFFFFFF00, heading.getCurrentTextColor());
    }

    @Test
    public void uninstalledAppsRowIsDeletedButNotOnUpdate() {
        // The listener is connected first so the package-removal handling is in place before the
        // broadcasts. EXTRA_REPLACING marks an update, which must keep the row; a plain removal
        // must delete Chat's row and leave Spam's.
        service.onListenerConnected();
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.appExists(CHAT));

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.appExists(CHAT));
        assertNotNull(store.getAppByPackageName(SPAM));
    }
}
