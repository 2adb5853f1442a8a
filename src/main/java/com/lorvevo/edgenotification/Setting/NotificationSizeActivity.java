/*
 * Settings screen with two radio groups for notification position and size, stored in
 * NotificationPrefs as codes 1 to 3. setupGroups checks the buttons that match the stored codes,
 * then attaches one listener to both groups. That listener writes a new code only while the
 * checked button is being pressed. The id-mapping helpers and the listener's switch must agree:
 * top, center and bottom are 1, 2 and 3, and small, medium and big are 1, 2 and 3.
 */
package com.lorvevo.edgenotification.Setting;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvevo.edgenotification.R;

import ads.AdManager;

import java.util.Objects;

import app.notification.NotificationPrefs;

public class NotificationSizeActivity extends AppCompatActivity {

    private RadioGroup positionGroup;
    private RadioGroup sizeGroup;
    private String tag = NotificationSizeActivity.class.getName();
    private RadioGroup.OnCheckedChangeListener groupListener;

    /**
     * Any code other than 2 or 3 falls to default, which shares its branch with 1, so a stored 0
     * or 9 selects the top button.
     */
    private int positionToViewId(final int position) {
        switch (position) {
            default:
            case 1:
                return R.id.rd_top;
            case 2:
                return R.id.rd_center;
            case 3:
                return R.id.rd_bottom;
        }
    }

    /**
     * The default sits with 2, so an unknown size code such as 7 shows the medium button.
     */
    private int sizeToViewId(final int size) {
        switch (size) {
            default:
            case 2:
                return R.id.rd_medium;
            case 1:
                return R.id.rd_small;
            case 3:
                return R.id.rd_big;
        }
    }

    private void setupGroups() {
        positionGroup = findViewById(R.id.rd_group_position);
        sizeGroup = findViewById(R.id.rd_group_size);

        // Buttons are checked before the listener is attached, so loading the stored values writes
        // nothing back.
        int position = NotificationPrefs.getInstance(this).getNotiPositionTest();
        positionGroup.check(positionToViewId(position));
        int size = NotificationPrefs.getInstance(this).getNotiSize();
        sizeGroup.check(sizeToViewId(size));
        groupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pressed check skips changes made from code, so only touches are saved. One
                // listener can serve both groups because the button id alone tells which
                // preference and code to write.
                if (group.findViewById(checkedId).isPressed()) {
                    switch (checkedId) {
                        case R.id.rd_bottom:
                            NotificationPrefs.getInstance(NotificationSizeActivity.this).setNotiPositionTest(3);
                            break;
                        case R.id.rd_center:
                            NotificationPrefs.getInstance(NotificationSizeActivity.this).setNotiPositionTest(2);
                            break;
                        case R.id.rd_top:
                            NotificationPrefs.getInstance(NotificationSizeActivity.this).setNotiPositionTest(1);
                            break;
                        case R.id.rd_medium:
                            NotificationPrefs.getInstance(NotificationSizeActivity.this).setNotiSize(2);
                            break;
                        case R.id.rd_small:
                            NotificationPrefs.getInstance(NotificationSizeActivity.this).setNotiSize(1);
                            break;
                        case R.id.rd_big:
                            NotificationPrefs.getInstance(NotificationSizeActivity.this).setNotiSize(3);
                            break;
                    }
                }
            }
        };

        positionGroup.setOnCheckedChangeListener(groupListener);
        sizeGroup.setOnCheckedChangeListener(groupListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        setContentView(R.layout.activity_notification_size);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_settings);
        setupGroups();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The ad is requested into native_view on every resume, before the superclass's onResume
        // runs.
        AdManager.getInstance().showNativeAd(findViewById(R.id.native_view));
        super.onResume();
    }
}
