/*
 * Starts SettingActivity under Robolectric, gives its window's root view the full display size,
 * draws it into a bitmap saved as a PNG, then walks the view tree to print every visible text. The
 * activity must be set up before its window can be measured, and laid out before it is drawn.
 */
package com.lorvevo.edgenotification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevo.edgenotification.Setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (see README): runs the launcher screen in Robolectric, the app's host here,
 * saves what it shows to target/setting-activity.png and prints its texts. Not part of the test
 * run: its name matches none of Surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // With the xhdpi qualifier (density 2) the 411×1400 dp screen gives 822×2800 pixels; exact
        // specs force the root to that size whatever its children ask for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target is missing the stream throws
        // and the texts are never printed.
        try (FileOutputStream out = new FileOutputStream("target/setting-activity.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SettingActivity shows (screenshot: target/setting-activity.png):");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so texts inside a hidden group are skipped even though
        // the group is still walked.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
