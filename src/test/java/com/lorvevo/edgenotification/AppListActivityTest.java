/*
 * Drives the app list screen under Robolectric against a fake package manager that holds two
 * launchable apps, and checks what the rows' switches write to the app database. setUp installs
 * both apps and turns custom colours off. open builds the screen in favourites or black-list mode,
 * row finds a bound row by the label it shows, and press flips that row's switch as a touch would.
 * Each test seeds or reads the database directly around those steps, so the screen and the store
 * are checked against each other.
 */
package com.lorvevo.edgenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevo.edgenotification.Applications.AppListActivity;
import com.lorvevo.edgenotification.Applications.AppListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.notification.AppNotificationDatabase;
import app.notification.NotificationPrefs;
import apps.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    /**
     * Package names of the two fake apps; their launcher entries carry the labels Chat and Mail,
     * which is what row matches on.
     */
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";

    private Application context;
    /**
     * Shared with the screen under test: tests seed rows here before a screen opens and read back
     * what the screen stored.
     */
    private AppNotificationDatabase store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new AppNotificationDatabase(context);
        // Custom colours start off so rows have no colour picker; the colour test switches it back
        // on for itself.
        NotificationPrefs.getInstance(context).setCustomColor(false);
        install(CHAT, "Chat");
        install(MAIL, "Mail");
    }

    /**
     * Registers the package, an application icon and a MAIN/LAUNCHER ResolveInfo, so the app turns
     * up in launcher queries; nonLocalizedLabel is the text the row shows and row() compares
     * against.
     */
    private void install(String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A solid green drawable gives the icon test a non-null image to wait for.
        shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = app;
        resolve.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    /**
     * true opens the favourites list and false the black list; setup() runs create, start and
     * resume, so rows are bound by the time the activity is returned.
     */
    private Activity open(boolean favorites) {
        return Robolectric.buildActivity(AppListActivity.class,
                new Intent(context, AppListActivity.class).putExtra(AppListActivity.EXTRA_FAVORITES, favorites)).setup().get();
    }

    /**
     * Walks the adapter positions and returns the first bound row whose name text equals label. It
     * expects every position to have a laid-out view holder, and throws AssertionError naming the
     * label when none matches.
     */
    private static View row(Activity activity, String label) {
        RecyclerView list = activity.findViewById(R.id.app_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (label.equals(((TextView) row.findViewById(R.id.txt_app_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The switch is marked pressed only for the toggle, so the change reads as a touch; the size
     * screen test shows that checks made from code are not stored.
     */
    private static void press(View row) {
        SwitchCompat appSwitch = row.findViewById(R.id.checkbox_app);
        appSwitch.setPressed(true);
        appSwitch.toggle();
        appSwitch.setPressed(false);
    }

    @Test
    public void favouriteSwitchAddsAndRemovesTheApp() {
        // The first press should add Chat as a favourite under its shown label. The second press
        // should delete the row entirely, not just clear its flag, hence appExists is false.
        Activity activity = open(true);
        View chat = row(activity, "Chat");
        press(chat);
        assertTrue(store.isFavoriteApp(CHAT));
        assertEquals("Chat", store.getAppByPackageName(CHAT).getAppName());

        press(chat);
        assertFalse(store.appExists(CHAT));

        // A row bound again shows what is stored now, not the switch's earlier state.
        store.insertApp(new AppInfo(0, "Chat", CHAT, Color.RED, Color.BLACK, 1, 0));
        // setListMode(false) makes the adapter rebind its rows, and idling the main looper for 50
        // ms lets the queued work finish before the switch is read again.
        RecyclerView list = activity.findViewById(R.id.app_list);
        ((AppListAdapter) list.getAdapter()).setListMode(false);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(((SwitchCompat) row(activity, "Chat").findViewById(R.id.checkbox_app)).isChecked());
    }

    @Test
    public void anAppStaysInOneListAtATime() {
        // Chat is seeded as a favourite and Mail as hidden; the assertion below shows that the
        // last two constructor arguments come back as isFavorite and isHide, in that order.
        store.insertApp(new AppInfo(0, "Chat", CHAT, Color.RED, Color.BLACK, 1, 0));
        store.insertApp(new AppInfo(0, "Mail", MAIL, Color.RED, Color.BLACK, 0, 1));
        AppInfo favourite = (AppInfo) store.getFavoriteApps().get(0);
        AppInfo hidden = (AppInfo) store.getHiddenApps().get(0);
        assertEquals(List.of(1, 0, 0, 1), List.of(favourite.getIsFavorite(), favourite.getIsHide(), hidden.getIsFavorite(), hidden.getIsHide()));

        // On the black list the favourite Chat row exists but is GONE. Pressing it anyway must
        // bring the warning toast, leave the switch off and store nothing.
        Activity blackList = open(false);
        assertEquals(View.GONE, row(blackList, "Chat").getVisibility());
        press(row(blackList, "Chat"));
        assertEquals("Please remove app from Favorite list before", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) row(blackList, "Chat").findViewById(R.id.checkbox_app)).isChecked());
        assertFalse(store.isHiddenApp(CHAT));

        // The mirror case: on the favourites screen the hidden Mail app is refused in the same
        // way.
        Activity favourites = open(true);
        press(row(favourites, "Mail"));
        assertEquals("Please remove app from Black list before", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) row(favourites, "Mail").findViewById(R.id.checkbox_app)).isChecked());
        assertFalse(store.isFavoriteApp(MAIL));
    }

    @Test
    public void rowLoadsTheAppIconThroughThePackageNameHandler() throws InterruptedException {
        // The icon arrives asynchronously, so the loop polls up to 100 times, sleeping 20 ms and
        // running main-looper tasks each round, roughly two seconds before the assertion fails.
        ImageView icon = row(open(true), "Mail").findViewById(R.id.img_app_icon);
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void pickedBackgroundColourIsStoredForAFavouriteAndRemembered() {
        NotificationPrefs prefs = NotificationPrefs.getInstance(context);
        // With custom colours on and Chat already a favourite, its row must show the colour
        // controls.
        prefs.setCustomColor(true);
        store.insertApp(new AppInfo(0, "Chat", CHAT, Color.RED, Color.BLACK, 1, 0));
        View chat = row(open(true), "Chat");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.color_layout).getVisibility());

        // The click opens the colour dialog. The first child of its content is the swatch group,
        // and its last swatch is expected to be magenta. Idling then lets the choice be saved, put
        // first in the recent colours and the dialog dismissed.
        chat.findViewById(R.id.app_color_view).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup swatches = (ViewGroup) content.getChildAt(0);
        swatches.getChildAt(swatches.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.MAGENTA, store.getAppByPackageName(CHAT).getBgColor());
        assertEquals(Color.MAGENTA, prefs.getRecentColors()[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
