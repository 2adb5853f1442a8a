/*
 * Smoke tests for the smaller components: the privacy page loads a bundled asset and closes on
 * back, the lock screen finishes after the stored display time, the detail screen opens, and the
 * push service accepts a message and a new token without throwing.
 */
package com.lorvevo.edgenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvevo.edgenotification.Applications.ApplicationDetailActivity;
import com.lorvevo.edgenotification.CommonScreen.LockScreenActivity;
import com.lorvevo.edgenotification.CommonScreen.PrivacyPolicy;
import com.lorvevo.edgenotification.NotificationManager.PushMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.time.Duration;

import app.notification.NotificationPrefs;

@RunWith(RobolectricTestRunner.class)
public class OtherComponentsTest {

    @Test
    public void privacyPolicyShowsTheBundledPageAndBackLeaves() throws Exception {
        Activity activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view_id);
        assertEquals("file:///android_asset/flysoftvn.wordpress.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("flysoftvn.wordpress.html")) {
            assertTrue(new String(page.readAllBytes()).contains("Privacy policy"));
        }

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenFinishesAfterTheDisplayTime() {
        // With 1500 ms stored, the screen is still open at 1400 ms and finishing by 1600 ms, which
        // brackets the display time.
        NotificationPrefs.getInstance(RuntimeEnvironment.getApplication()).setDisplayTime(1500);
        Activity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applicationDetailScreenOpens() {
        Activity activity = Robolectric.buildActivity(ApplicationDetailActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushServiceTakesAMessageAndANewToken() {
        // A Bundle holding only "from" is enough to build a RemoteMessage; the test passes if
        // neither call nor destroy throws.
        ServiceController<PushMessagingService> controller = Robolectric.buildService(PushMessagingService.class).create();
        Bundle message = new Bundle();
        message.putString("from", "sender");
        controller.get().onMessageReceived(new RemoteMessage(message));
        controller.get().onNewToken("token");
        controller.destroy();
    }
}
