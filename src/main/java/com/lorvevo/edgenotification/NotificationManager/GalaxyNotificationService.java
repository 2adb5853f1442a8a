/*
 * Listens for posted and removed notifications and turns chosen ones into floating popups shown
 * through PopupManager. A posted notification must pass the pause state, the persistence
 * preference, the hidden and favorite app lists and flag checks. Handling then moves onto the
 * handler: the original may be cancelled, with sound and vibration replayed here, and the
 * notification is recorded per package and drawn as a popup. Title and text come from the
 * notification extras, then from its inflated RemoteViews, then from the ticker text. The
 * background color comes from the notification itself or a Palette of the app icon, and the text
 * color is picked for contrast against it. onCreate must run before any callback, because it sets
 * appContext, appFilter and notificationManager, which the later steps use.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.notification.AppNotificationDatabase;
import app.notification.NotificationPrefs;
import apps.AppInfo;
import util.AppNavigator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.lorvevo.edgenotification.CommonScreen.LockScreenActivity;
import com.lorvevo.edgenotification.R;
import com.lorvevo.edgenotification.Setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class GalaxyNotificationService extends NotificationListenerService {
    /**
     * Channel for the low-importance, badge-free copies reposted under this app when originals are
     * cancelled; onNotificationPosted recognises those copies through the keep flag they set.
     */
    private final String keepNotificationChannelId = "keep_notification";
    /**
     * Handler() binds to the looper of the constructing thread, which for a service is its main
     * thread; both handling and removal are posted here, so the lists and the popup change from
     * one thread only.
     */
    final Handler handler = new Handler();
    /**
     * One entry per package name. Index i here matches index i in notificationMessages and
     * notificationTitles, so all three lists must be added to and removed from together.
     */
    private ArrayList<String> notificationKeys;
    /**
     * Distinct message texts per package, in arrival order.
     */
    private ArrayList<ArrayList<String>> notificationMessages;
    /**
     * Latest title per package, replaced on each new post.
     */
    private ArrayList<String> notificationTitles = new ArrayList<>();
    private ArrayList<Bundle> pendingNotifications = new ArrayList<>();
    private int notificationLimit = 6;

    /**
     * Created on the first updatePopupSettings call and reused after that; show and dismiss both
     * go through it.
     */
    private PopupManager popupManager;

    private NotificationManager notificationManager;

    /**
     * Lookup of hidden, favorite and custom-color apps; created in onCreate.
     */
    private AppNotificationDatabase appFilter;

    private GalaxyNotificationReceiver receiver;
    /**
     * Package of the latest notification that passed the pause and persistence checks.
     */
    private String currentPackage;
    private Context appContext;

    /**
     * Key of the last popup shown. getNotificationKey always appends an int to a package name, so
     * the first value "system" can only match a notification whose package is "system"; for other
     * senders the first popup gets no transition mode.
     */
    private String lastNotificationKey = "system";
    /**
     * Text color of the last popup, compared with alpha stripped to choose the transition mode.
     */
    private int lastTextColor = Color.WHITE;

    public GalaxyNotificationService(){
        notificationKeys = new ArrayList<>();
        notificationMessages = new ArrayList<>();
    }
    /**
     * True only when this app's own package name is in the set of enabled listener packages; an empty set
     * gives false.
     */
    public static boolean isListenerEnabled(Context context) {
        // The set is read from the system's secure listener setting, so it reflects access the
        // user granted in the screen opened by getListenerSettingsIntent.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        for (String packageName : packageNames) {
            if (packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the running-service list for this class in this process. If it is missing, the
     * component is switched off and on again so the system binds it afresh. An NPE, for example
     * from a null ActivityManager, or a NoClassDefFoundError is logged and the restart is skipped.
     */
    private void ensureCollectorRunning() {
        try {
            ComponentName collectorComponent =
                    new ComponentName(this, GalaxyNotificationService.class);
            boolean collectorRunning = false;
            ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);


            List<ActivityManager.RunningServiceInfo> runningServices =
                    manager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices == null) {
                return;
            }

            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (service.service.equals(collectorComponent)) {
                    // An entry for the same component under another pid does not count as running
                    // here.
                    if (service.pid == android.os.Process.myPid()) {
                        collectorRunning = true;
                        break;
                    }
                }
            }
            if (collectorRunning) {
                return;
            }
            restartListenerComponent();
        } catch (NullPointerException unexpectedIssue) {
            Log.e("GalaxyNotiService", "ensureCollectorRunning " + unexpectedIssue.toString());
        } catch (NoClassDefFoundError e) {
            Log.e("GalaxyNotiService", "NoClassDefFoundError " + e.toString());
        }
    }

    private void registerScreenReceivers() {
        // Package removed and replaced broadcasts carry a package: URI and only match a filter
        // with that data scheme. Battery-low and user-present broadcasts carry no data, so they
        // need a second filter without a scheme.
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        receiverFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        receiverFilter.addDataScheme("package");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // A reconnected listener registers again, so the receiver of the last connection goes.
        if (receiver != null) unregisterReceiver(receiver);
        receiver = new GalaxyNotificationReceiver();
        registerReceiver(receiver, receiverFilter);
        registerReceiver(receiver, filter);
    }

    /**
     * Runs on the handler. When the cancel-default preference is on, the original is cancelled, so
     * the sound and the 200 ms vibration are produced here instead. Vibration is skipped for this
     * app's own notifications. Registration and the popup follow in every case.
     */
    private void handleNotification(StatusBarNotification statusBarNotification) {
        if (NotificationPrefs.getInstance(appContext).isCancelDefaultNotification()) {
            try {
                cancelNotification(statusBarNotification.getKey());
            } catch (Exception e) {
                Log.e("GalaxyNotiService", "SecurityException while cancelling notification", e);
            }

            if (NotificationPrefs.getInstance(appContext).isEnableSound()) {
                // getSoundUri gives the notification's own sound or the default notification tone;
                // getRingtone can return null, for example for a URI it cannot resolve.
                Ringtone r = RingtoneManager.getRingtone(
                        getApplicationContext(),
                        getSoundUri(statusBarNotification.getNotification()));
                if (r != null) r.play();
            }
            if (AppNavigator.isVibrateEnabled(this.appContext) && !statusBarNotification.getPackageName().equalsIgnoreCase(appContext.getPackageName())) {
                // VibrationEffect exists from API 26; older devices use the plain millisecond
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) Objects.requireNonNull(this.getSystemService(VIBRATOR_SERVICE))).vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    ((Vibrator) Objects.requireNonNull(this.getSystemService(VIBRATOR_SERVICE))).vibrate(200);
                }
            }
        }
        registerNotification(statusBarNotification);
    }

    /**
     * Finds the package's slot by name. An existing slot gains the message only if that exact text
     * is new, and its title is replaced. A new package appends to all three lists. For example,
     * posts "Hi", "Hi", "Bye" from one app leave messages ["Hi", "Bye"] and the last title. The
     * popup is shown in either case.
     */
    private void registerNotification(StatusBarNotification statusBarNotification) {
        int currentKeyIndex = -1;
        if (notificationKeys.contains(getPackageNameOf(statusBarNotification)))
            currentKeyIndex = notificationKeys.indexOf(getPackageNameOf(statusBarNotification));

        if (currentKeyIndex > -1) {
            notificationKeys.set(currentKeyIndex, getPackageNameOf(statusBarNotification));
            ArrayList<String> messages = notificationMessages.get(currentKeyIndex);

            // Add message if don't available
            if(!messages.contains(getNotificationText(statusBarNotification)))
                messages.add(getNotificationText(statusBarNotification));

            notificationMessages.set(currentKeyIndex, messages);
            notificationTitles.set(currentKeyIndex, getNotificationTitle(statusBarNotification));
        } else {
            notificationKeys.add(getPackageNameOf(statusBarNotification));

            ArrayList<String> messages = new ArrayList<>();
            messages.add(getNotificationText(statusBarNotification));
            notificationMessages.add(messages);

            notificationTitles.add(getNotificationTitle(statusBarNotification));
        }

        showCustomNotification(statusBarNotification);
    }

    /**
     * Drops the package's whole slot from all three lists at one index and dismisses the current
     * popup. A package with no slot is ignored, and so is its popup.
     */
    private void removeNotification(StatusBarNotification statusBarNotification) {
        if (notificationKeys.contains(getPackageNameOf(statusBarNotification))) {
            int currentKeyIndex = notificationKeys.indexOf(getPackageNameOf(statusBarNotification));
            notificationKeys.remove(currentKeyIndex);
            notificationMessages.remove(currentKeyIndex);
            notificationTitles.remove(currentKeyIndex);
            popupManager.dismissPopup();
        }
    }

    private void showCustomNotification(StatusBarNotification statusBarNotification) {
        // Read once here and applied only on the lock-screen path below.
        boolean hideContentOnLockScreen = NotificationPrefs.getInstance(this).isNotificationHideContent();
        // Preferences are read again on every popup, so changed settings take effect from the next
        // notification on.
        updatePopupSettings();

        NotificationBuilder builder = new NotificationBuilder();

        String notificationMessage = getNotificationText(statusBarNotification);
        String notificationTitle = getNotificationTitle(statusBarNotification);


        // && binds tighter than ||, so the popup needs a non-empty message or a non-empty title.
        // getNotificationText returns "" rather than null when nothing is found.
        if (notificationMessage != null && !notificationMessage.isEmpty() || notificationTitle != null && !notificationTitle.isEmpty()) {
            Icon smallIcon = null;
            Drawable sourceDrawable = null;
            // With no title, the message moves up: title "" and message "New mail" become title
            // "New mail" and message null.
            if (notificationTitle == null || notificationTitle.isEmpty()) {
                notificationTitle = notificationMessage;
                notificationMessage = null;
            }
            // Lock-screen path: the show-on-lock preference is on and the screen is off or the
            // keyguard is locked. A locked device with hide-content on gets generic strings in
            // place of the real content. The screen is woken if it is off, and on API 26+
            // LockScreenActivity is started.
            if (NotificationPrefs.getInstance(appContext).isShowOnLockScreen() && (!AppNavigator.isScreenOn(this.appContext) || AppNavigator.isLocked(appContext))) {
                if (AppNavigator.isLocked(appContext) && hideContentOnLockScreen) {
                    notificationTitle = getString(R.string.hide_content_on_lock_screen_notification);
                    notificationMessage = getString(R.string.unlock);
                }
                if (!AppNavigator.isScreenOn(appContext)) {
                    AppNavigator.wakeScreen(3, appContext);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(GalaxyNotificationService.this, LockScreenActivity.class);
                    // A service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP reuses an existing instance rather than
                    // stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            // The title here is non-null and non-empty: when it was empty, the message was
            // non-empty and took its place.
            builder.setTitle(notificationTitle);
            // A text equal to the title would show the same words twice.
            if (notificationMessage != null && !notificationTitle.equalsIgnoreCase(notificationMessage)) {
                builder.setText(notificationMessage);
            }

            // Index 0 is the notification's icon loaded from the sender's resources and may be
            // null; index 1 is the sender's app icon, or this app's launcher icon when the package
            // is not found.
            Drawable[] largeIcons = getNotificationIcons(statusBarNotification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getSmallIcon exists from API 23; before that smallIcon stays null.
                smallIcon = statusBarNotification.getNotification().getSmallIcon();
            }
            sourceDrawable = largeIcons[0];
            Drawable largeDrawable = largeIcons[1];
            // Without an app icon nothing further runs: no popup and no reposted copy.
            if (largeDrawable == null) return;

            int contrastingTextColor = Color.WHITE;
            // The app icon is drawn at its intrinsic size into a bitmap used only as Palette input
            // when the notification has no color of its own.
            Bitmap bitmap = Bitmap.createBitmap(largeDrawable.getIntrinsicWidth(), largeDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            largeDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            largeDrawable.draw(canvas);

            // The notification's own color becomes the background; without one it is taken from the app icon
            int notificationBackgroundColor = getNotificationColor(statusBarNotification);

            // 0 means the notification set no color, so the icon palette is used instead.
            if (notificationBackgroundColor != 0) {
                try {
                    // ColorUtils.calculateMinimumAlpha throws IllegalArgumentException for a
                    // background that is not fully opaque. A translucent notification color
                    // therefore keeps white text while still serving as the background.
                    contrastingTextColor = getContrastingTextColor(notificationBackgroundColor);
                } catch (IllegalArgumentException e) {
                    Log.e("GalaxyNotiService", "Can not get textColor");
                }
            } else {
                // Text uses the body text color of the dominant swatch, or white when there is
                // none. The background is the dominant color, with dark grey 0xff333333 when the
                // palette finds none or fails.
                Palette palette = Palette.from(bitmap).generate();
                try {
                    contrastingTextColor = palette.getDominantSwatch() != null ? palette.getDominantSwatch().getBodyTextColor(): Color.WHITE;
                    notificationBackgroundColor = palette.getDominantColor(0xff333333);
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationBackgroundColor = 0xff333333;
                }
            }
            // The secondary text keeps the contrasting RGB with the alpha from SettingActivity. It
            // is computed before the custom-color override below, so it follows the derived color
            // and not the app's saved one.
            int translucentTextColor = Color.argb(SettingActivity.notificationAlpha, Color.red(contrastingTextColor),
                    Color.green(contrastingTextColor), Color.blue(contrastingTextColor));

            // A mode is set only when this popup comes from the same package and icon as the last
            // one. FADE_DRAWABLE is used when the opaque text colors differ, otherwise
            // SAME_DRAWABLE. For example, white at alpha 0x8A then white at 0xFF compare equal,
            // giving SAME_DRAWABLE.
            if (lastNotificationKey.equals(getNotificationKey(statusBarNotification))) {
                if (toOpaqueColor(contrastingTextColor) != toOpaqueColor(lastTextColor)) {
                    builder.setMode(AnimatedImageView.TransitionMode.FADE_DRAWABLE);
                } else {
                    builder.setMode(AnimatedImageView.TransitionMode.SAME_DRAWABLE);
                }
            }

            if (sourceDrawable != null) {
                // SRC_IN keeps the icon's shape and fills it with the opaque text color, so the
                // icon matches the text.
                sourceDrawable.setColorFilter(toOpaqueColor(contrastingTextColor), PorterDuff.Mode.SRC_IN);
            }

            // Saved per-app colors replace both text and background. This runs after the tint and
            // the mode choice, so those still use the derived color.
            if (NotificationPrefs.getInstance(appContext).isCustomColor()) {
                AppInfo appInfo = appFilter.getAppByPackageName(statusBarNotification.getPackageName());
                if (appInfo != null) {
                    contrastingTextColor = appInfo.getTextColor();
                    notificationBackgroundColor = appInfo.getBgColor();
                }
            }

            builder.setIcon(smallIcon);
            builder.setDrawable(sourceDrawable);
            builder.setTextColor(contrastingTextColor);
            builder.setSecondaryTextColor(translucentTextColor);
            builder.setBackgroundColor(notificationBackgroundColor);
            // Tapping the popup fires the original notification's content intent, if it has one.
            // Failures, such as a cancelled PendingIntent, are only printed.
            builder.setClickListener(view -> {
                try {
                    if (statusBarNotification.getNotification().contentIntent != null) {
                        statusBarNotification.getNotification().contentIntent.send();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Stored for the next call's mode choice; lastTextColor takes the builder's value, so
            // a custom color override is included.
            lastNotificationKey = getNotificationKey(statusBarNotification);
            lastTextColor = builder.getTextColor();
            popupManager.show(builder);


            // The original was cancelled in handleNotification, so a copy titled "App label:
            // title" is posted under this app with the original content intent and auto-cancel.
            // The keep flag set afterwards makes onNotificationPosted ignore this app's own posts,
            // so the copy does not pop up again.
            if (NotificationPrefs.getInstance(appContext).isCancelDefaultNotification()) {
                if (!statusBarNotification.getPackageName().equalsIgnoreCase(getPackageName())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel that already exists with the same id does not create
                        // a second one, so this can run on every repost.
                        NotificationChannel notificationChannel = new NotificationChannel(keepNotificationChannelId, "Unread Notification", NotificationManager.IMPORTANCE_LOW);
                        notificationChannel.setShowBadge(false);
                        this.notificationManager.createNotificationChannel(notificationChannel);
                    }

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(appContext, keepNotificationChannelId)
                                    .setSmallIcon(R.drawable.ic_swipe)
                                    .setColor(appContext.getResources().getColor(R.color.colorAccent))
                                    .setContentTitle(getAppLabel(statusBarNotification.getPackageName()) + ": " + notificationTitle)
                                    .setContentText(notificationMessage)
                                    .setContentIntent(statusBarNotification.getNotification().contentIntent)
                                    .setAutoCancel(true);

                    // The id comes from millisecond uptime, so copies posted in different
                    // milliseconds get separate ids and stay as separate entries rather than
                    // replacing each other.
                    int mNotificationId = (int) SystemClock.uptimeMillis();
                    this.notificationManager.notify(mNotificationId, mBuilder.build());
                    NotificationPrefs.getInstance(appContext).setKeepNotification(true);
                }
            }
        }
    }

    /**
     * Disabling and re-enabling the listener component makes the system drop and rebind it.
     * DONT_KILL_APP keeps the process alive during the toggle.
     */
    private void restartListenerComponent() {
        ComponentName collectorComponent =
                new ComponentName(this, GalaxyNotificationService.class);

        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            packageManager.setComponentEnabledSetting(collectorComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(collectorComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    /**
     * The binder from NotificationListenerService is how the system delivers notification
     * callbacks, so it must be returned unchanged.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean stopService(Intent intent) {
        return super.stopService(intent);
    }

    /**
     * The notification's own sound wins; otherwise the default notification tone is used. The
     * result is null if both are missing or the default lookup throws.
     */
    private Uri getSoundUri(Notification notification) {
        Uri mSoundNotification = null;
        try {
            mSoundNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (notification.sound != null) {
            mSoundNotification = notification.sound;
        }
        return mSoundNotification;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // appContext is set first, since the preference reads in updatePopupSettings and all later
        // callbacks use it.
        this.appContext = getApplicationContext();
        appFilter = new AppNotificationDatabase(this);
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ensureCollectorRunning();
        updatePopupSettings();
    }

    @Override
    public void onDestroy() {
        // Receivers are only registered on API 26+ in onListenerConnected, so unregistering
        // follows the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (receiver != null)
                unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it and deliver a null
        // intent, hence the null check.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals("ACTION_ENABLE_PERSISTANT") || action.equals("ACTION_RESTART_SERVICE")) {
                // Re-runs the whole setup for these two actions: a new database object and manager
                // lookup, a running check and a popup settings refresh.
                onCreate();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onListenerConnected() {
        Log.e("GalaxyNotiService", "onListenerConnected ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on each connection; registerScreenReceivers drops the previous receiver first,
            // so reconnecting does not stack receivers.
            registerScreenReceivers();
        }
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {

        // Nothing is done while paused or when the persistence preference is off.
        if (!AppNavigator.isPaused(this.appContext) && NotificationPrefs.getInstance(appContext).isPersistent()) {
            currentPackage = statusBarNotification.getPackageName();

            // While the keep flag is set, this app's own posts, including the reposted copies, are
            // ignored.
            if (NotificationPrefs.getInstance(appContext).isKeepNotification() && currentPackage.equalsIgnoreCase(getPackageName()))
                return;

            // Hidden apps have their original cancelled. Only a SecurityException stops handling
            // here; a hidden app that is also a favorite still reaches the popup below.
            if (appFilter.isHiddenApp(currentPackage)) {
                try {
                    cancelNotification(statusBarNotification.getKey());
                } catch (SecurityException e) {
                    Log.e("GalaxyNotiService", "SecurityException " + e.toString());
                    return;
                }
            }
            // Only favorite apps and this app itself get popups.
            if (appFilter.isFavoriteApp(currentPackage) || currentPackage.equalsIgnoreCase(getPackageName())) {
                if (isFilteredMessage(statusBarNotification.getNotification(), currentPackage)) {
                    return;
                }

                Notification notification = statusBarNotification.getNotification();
                if (isGroupSummary(notification)) {
                    return;
                }
                // Handling runs later on the handler, so it sees the notification as it was when
                // posted.
                handler.post(() -> handleNotification(statusBarNotification));
            }
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        // Removals are tracked only when originals are kept. In cancel mode this service's own
        // cancelNotification calls would come back here and dismiss the popup they came from.
        if (!NotificationPrefs.getInstance(appContext).isCancelDefaultNotification() && handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeNotification(statusBarNotification);
                }
            });
        }
    }

    private boolean isFilteredMessage(Notification notification, String packageName) {
        // These checks compare the whole flags value for exact equality, not single bits, so any
        // extra bit set makes a notification pass.
        if ("com.facebook.orca".equalsIgnoreCase(packageName) && notification.flags == 354) {
            return true;
        }
        if("com.whatsapp".equalsIgnoreCase(packageName)&& (notification.flags==Notification.FLAG_ONGOING_EVENT|| notification.flags==Notification.FLAG_GROUP_SUMMARY)){
            return true;
        }
        return false;
    }

    // Group summaries, foreground-service and ongoing notifications are skipped
    private boolean isGroupSummary(Notification notification) {
        return (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 ||
                (notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0 ||
                (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    /**
     * Tries big title, title and then subText, and uses the first one present, as text. If none is
     * present, it looks for a RemoteViews TextView whose id contains "title" or "artistalbum", and
     * returns "" if that fails. An empty-string extra still counts as present, so RemoteViews are
     * not tried.
     */
    private String getNotificationTitle(StatusBarNotification statusBarNotification) {
        String title = "";
        Object extraValue = getExtraValue(statusBarNotification, "android.title.big", "android.title", "android.subText");
        if (extraValue != null)
            title = extraValue.toString();
        else {
            String remoteTitle = getTextFromRemoteViews(statusBarNotification, "title", "artistalbum");
            if (remoteTitle != null)
                title = remoteTitle;
        }
        return title;
    }

    /**
     * Returns the first non-null value of any type for the keys in order. The caller decides how
     * to turn it into text, and the notification's extras must be non-null.
     */
    private Object getExtraValue(StatusBarNotification statusBarNotification, String... keys) {
        for (String key : keys) {
            BaseBundle extras = statusBarNotification.getNotification().extras;
            Object result = extras.get(key);
            if (result == null) result = extras.getString(key);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * Extras are tried in order, and the first one whose flattened text is non-empty wins. Next
     * come RemoteViews ids containing "content" or "trackname", then the ticker text. The result
     * is "" when all of these fail.
     */
    private String getNotificationText(StatusBarNotification statusBarNotification) {
        String text = getFirstExtraText(
                statusBarNotification,
                "android.bigText",
                "android.text",
                "android.textLines",
                "android.messages",
                "android.summaryText",
                "android.infoText"
        );

        if (TextUtils.isEmpty(text)) {
            String remoteText = getTextFromRemoteViews(statusBarNotification, "content", "trackname");
            if (!TextUtils.isEmpty(remoteText)) {
                text = remoteText;
            } else {
                CharSequence tickerText = getTickerText(statusBarNotification);
                if (tickerText != null) {
                    text = tickerText.toString();
                }
            }
        }

        return text;
    }

    private CharSequence getTickerText(StatusBarNotification statusBarNotification) {
        return statusBarNotification.getNotification().tickerText;
    }

    private String getNotificationKey(StatusBarNotification statusBarNotification) {
        // The small-icon resource id is appended to the package, and it is 0 when missing; for
        // example "com.example" with icon 2131230 gives "com.example2131230".
        return statusBarNotification.getPackageName() + statusBarNotification.getNotification().extras.getInt("android.icon");
    }

    /**
     * Depth-first in child order: returns the first non-empty TextView whose resource entry name
     * contains any fragment. Views without an id make getResourceName throw; the exception is
     * caught and the loop moves on to the next child.
     */
    private String findTextInViews(Context context, ViewGroup viewGroup, String... idFragments) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            try {
                if (child instanceof TextView) {
                    CharSequence text = ((TextView) child).getText();
                    String resourceName = context.getResources().getResourceName(child.getId());
                    for (String contains : idFragments) {
                        if (resourceName.contains(contains) && text != null && text.length() > 0) {
                            return text.toString();
                        }
                    }
                } else if (child instanceof ViewGroup) {
                    String childText = findTextInViews(context, (ViewGroup) child, idFragments);
                    if (childText != null) {
                        return childText;
                    }
                    continue;
                } else {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Drawable[] getNotificationIcons(StatusBarNotification statusBarNotification) {
        Drawable drawable = null;
        // getInt returns 0, not -1, when the key is missing. Loading resource 0 throws and is
        // caught, which leaves the first icon null.
        int iconId = statusBarNotification.getNotification().extras.getInt("android.icon");
        if (iconId != -1) {
            try {
                drawable = getApplicationContext().createPackageContext(getSenderPackage(statusBarNotification), Context.CONTEXT_IGNORE_SECURITY).getResources().getDrawable(iconId);
            } catch (Exception e) {
                drawable = null;
            }
        }
        Drawable appIcon = null;

        try {
            // Falls back to this app's launcher icon when the sender package is not installed.
            appIcon = getPackageManager().getApplicationIcon(getSenderPackage(statusBarNotification));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIcon = this.getResources().getDrawable(R.mipmap.ic_launcher);
        }

        return new Drawable[]{drawable, appIcon};
    }

    /**
     * Inflates the sender's content layout with the sender's package context, then reapplies its
     * recorded actions so the TextViews hold the real strings before the search. Returns null with
     * no content view or on any failure.
     */
    private String getTextFromRemoteViews(StatusBarNotification statusBarNotification, String... idFragments) {
        try {
            RemoteViews remoteViews = statusBarNotification.getNotification().contentView;
            Context packageContext = createPackageContext(statusBarNotification.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            if (remoteViews != null) {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(packageContext).inflate(remoteViews.getLayoutId(), null);
                remoteViews.reapply(getApplicationContext(), viewGroup);
                return findTextInViews(packageContext, viewGroup, idFragments);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getSenderPackage(StatusBarNotification statusBarNotification) {
        return statusBarNotification.getPackageName();
    }

    /**
     * Each key is looked up on its own and flattened by textOf; the first non-empty trimmed text
     * is returned, or "" if none.
     */
    private String getFirstExtraText(StatusBarNotification statusBarNotification, String... keys) {
        for (String key : keys) {
            String text = textOf(getExtraValue(statusBarNotification, key));
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }

    // Picks white or black text with the lowest alpha that keeps a 3:1 contrast on the background
    private int getContrastingTextColor(int backgroundColor) {
        // Returns -1 when even opaque white cannot reach 3:1. For example, on a white background
        // white fails and black with its minimum alpha is returned.
        int whiteAlpha = ColorUtils.calculateMinimumAlpha(Color.WHITE, backgroundColor, 3.0f);
        if (whiteAlpha != -1) {
            return ColorUtils.setAlphaComponent(Color.WHITE, whiteAlpha);
        }
        int blackAlpha = ColorUtils.calculateMinimumAlpha(Color.BLACK, backgroundColor, 3.0f);
        if (blackAlpha != -1) {
            return ColorUtils.setAlphaComponent(Color.BLACK, blackAlpha);
        }
        // Reached only when both alpha values are -1, so both clamp to 0 and the white branch below
        // returns fully transparent white.
        if (blackAlpha < 0) {
            blackAlpha = 0;
        } else if (blackAlpha > 255) {
            blackAlpha = 255;
        }
        if (whiteAlpha < 0) {
            whiteAlpha = 0;
        } else if (whiteAlpha > 255) {
            whiteAlpha = 255;
        }
        if (whiteAlpha != -1) {
            return ColorUtils.setAlphaComponent(Color.WHITE, whiteAlpha);
        }
        return ColorUtils.setAlphaComponent(Color.BLACK, blackAlpha);
    }

    /**
     * Joins the non-empty entries with newlines; ["a", "", "b"] gives "a\nb", and a null or empty
     * array gives "".
     */
    private String textFromCharSequences(CharSequence[] texts) {
        if (texts != null && texts.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (CharSequence charSequence : texts) {
                if (!TextUtils.isEmpty(charSequence)) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(charSequence);
                }
            }
            return sb.toString().trim();
        }
        return "";
    }

    /**
     * Each element goes through textOf, so nested arrays and bundles are flattened too; empty
     * results are skipped.
     */
    private String textFromObjectArray(Object[] values) {
        if (values != null && values.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (Object obj : values) {
                String text = textOf(obj);
                if (!TextUtils.isEmpty(text)) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(text);
                }
            }
            return sb.toString().trim();
        }
        return "";
    }

    /**
     * CharSequence[] and Parcelable[] are also Object[], so they must be checked before the
     * generic Object[] branch to get their own handling.
     */
    private String textOf(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim();
        }
        if (obj instanceof CharSequence[]) {
            return textFromCharSequences((CharSequence[]) obj);
        }
        if (obj instanceof Parcelable[]) {
            return textFromParcelables((Parcelable[]) obj);
        }
        if (obj instanceof Object[]) {
            return textFromObjectArray((Object[]) obj);
        }
        return obj.toString().trim();
    }

    // Returns the text of the last bundle that has one
    private String textFromParcelables(Parcelable[] parcelables) {
        String result = "";
        if (parcelables == null || parcelables.length == 0) {
            return result;
        }
        // Every bundle is visited and a later non-empty text overwrites an earlier one; [{text:
        // "Hi"}, {text: "Bye"}] gives "Bye".
        for (Parcelable parcelable : parcelables) {
            if (parcelable instanceof Bundle) {
                CharSequence bundleText = findBundleText((Bundle) parcelable, "text", "android.text");
                if (!TextUtils.isEmpty(bundleText)) {
                    result = bundleText.toString().trim();
                }
            }
        }
        return result;
    }

    /**
     * "text" is checked before "android.text"; values that are not CharSequence, or are empty, are
     * skipped, and null means neither key matched.
     */
    private CharSequence findBundleText(Bundle bundle, String... keys) {
        for (String key : keys) {
            Object obj = bundle.get(key);
            if (obj instanceof CharSequence) {
                CharSequence charSequence = (CharSequence) obj;
                if (!TextUtils.isEmpty(charSequence)) {
                    return charSequence;
                }
            }
        }
        return null;
    }

    /**
     * Creates the PopupManager once, then pushes the current display time, size, position,
     * rounding and swipe settings into it on every call, with a fixed gap of 70.
     */
    private void updatePopupSettings() {
        if (popupManager == null)
            popupManager = new PopupManager(getApplicationContext());

        boolean rounded = NotificationPrefs.getInstance(this).isNotiRounded();
        boolean swipeToDismiss = NotificationPrefs.getInstance(this).isSwipeToDismiss();
        int time = NotificationPrefs.getInstance(this).getDisplayTime();
        int width = NotificationPrefs.getInstance(this).getNotiSize();
        int position = NotificationPrefs.getInstance(this).getNotiPositionTest();
        boolean reversePosition = position == 1;

        popupManager.setDisplayTime(time);
        popupManager.setGap(70.0F);

        popupManager.setWidth(width).setPosition(position).setRounded(rounded).setReversePosition(reversePosition).setSwipeToDismiss(swipeToDismiss);
    }

    private int getNotificationColor(StatusBarNotification statusBarNotification) {
        // ledARGB counts only when it is positive as an int. An opaque value such as 0xFF00FF00 is
        // negative, so the notification's color field is used instead.
        if (statusBarNotification.getNotification().ledARGB > 0) {
            return statusBarNotification.getNotification().ledARGB;
        }
        return statusBarNotification.getNotification().color;
    }

    private String getAppLabel(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            applicationInfo = null;
        }
        // Falls back to this app's own name when the package is not found.
        return applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : getString(R.string.app_name);
    }

    public static Intent getListenerSettingsIntent() {
        // Opens the system screen where notification access is granted; isListenerEnabled reports
        // the outcome.
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    private String getPackageNameOf(StatusBarNotification statusBarNotification) {
        // A null notification maps to this app's own package.
        if (statusBarNotification == null) return getPackageName();
        return statusBarNotification.getPackageName();
    }

    private int toOpaqueColor(int color) {
        // Drops alpha so colors compare by RGB only; 0x8AFFFFFF becomes 0xFFFFFFFF.
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

}
