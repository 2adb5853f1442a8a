/*
 * Hosts GeneralFragment and NotificationFragment in two containers and serves as their
 * FragmentCallbacks. Opening the app list passes the favorites flag in AppListActivity's extra.
 * The preview posts a real notification on its own channel, so the popup path can be seen end to
 * end.
 */
package com.lorvevo.edgenotification.Setting;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.lorvevo.edgenotification.Applications.AppListActivity;
import com.lorvevo.edgenotification.CommonScreen.FragmentCallbacks;
import com.lorvevo.edgenotification.CommonScreen.GeneralFragment;
import com.lorvevo.edgenotification.CommonScreen.NotificationFragment;
import com.lorvevo.edgenotification.R;

import app.notification.NotificationPrefs;

/**
 * The main screen: the general settings, then the notification settings.
 */
public class SettingActivity extends AppCompatActivity implements FragmentCallbacks {

    /** Alpha of the popup's second line, 0 to 255. */
    public static int notificationAlpha = 180;

    private static final String PREVIEW_CHANNEL_ID = "preview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Only on first creation; after recreation the fragment manager restores both, and adding
        // them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.general_container, new GeneralFragment())
                    .add(R.id.notification_container, new NotificationFragment())
                    .commit();
        }
    }

    @Override
    public void openAppList(boolean favorites) {
        startActivity(new Intent(this, AppListActivity.class).putExtra(AppListActivity.EXTRA_FAVORITES, favorites));
    }

    @Override
    public void showPreview() {
        // The sample is this app's own notification, so the flag that skips the quiet copy is cleared.
        NotificationPrefs.getInstance(this).setKeepNotification(false);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26 on. Creating one again with the same id does not add a second
        // channel, so this runs on every preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(PREVIEW_CHANNEL_ID, getString(R.string.preview), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A fixed id of 1 makes repeated previews replace one another instead of piling up;
        // auto-cancel removes it when tapped.
        manager.notify(1, new NotificationCompat.Builder(this, PREVIEW_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_swipe)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.preview_text))
                .setAutoCancel(true)
                .build());
    }
}
