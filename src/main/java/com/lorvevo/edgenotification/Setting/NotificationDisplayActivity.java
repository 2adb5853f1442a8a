/*
 * Settings screen for the notification display time and the swipe-to-dismiss and rounded-corner
 * toggles, each written straight to NotificationPrefs. onCreate loads the two toggle states into
 * fields, then setupSwitches and setupTimeAndItems wire up the views. The rows and the switches
 * share the fromItemClick flag, so a row tap can change its switch while other programmatic
 * changes are undone. The seek bar saves its value only when the user lets go, capping it at
 * SMALL_TIME unless the prefs report the app as enabled.
 */
package com.lorvevo.edgenotification.Setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lorvevo.edgenotification.R;

import ads.AdManager;

import java.util.Objects;

import app.notification.NotificationPrefs;

public class NotificationDisplayActivity extends AppCompatActivity {

    // longest display time allowed without unlocking the app
    private static final int SMALL_TIME = 3500;

    /**
     * Upper bound of the seek bar; public, and read once in setupTimeAndItems.
     */
    public int maxProgress = 6000;
    private View swipeItem, roundedItem;
    private SeekBar timeSeekBar;
    private SwitchCompat swipeSwitch, roundedSwitch;
    /**
     * The first two mirror the stored toggle states; fromItemClick marks that the next switch
     * change comes from a row tap.
     */
    private boolean roundedEnabled, swipeEnabled, fromItemClick;
    private View.OnClickListener itemClickListener;
    private CompoundButton.OnCheckedChangeListener switchListener;

    private void setupTimeAndItems() {
        swipeItem = findViewById(R.id.swipe_item);
        roundedItem = findViewById(R.id.rounded_item);
        // Rows are wired here, after setupSwitches has run in onCreate, so onItemClicked finds
        // both switches assigned.
        itemClickListener = view -> onItemClicked(view);
        swipeItem.setOnClickListener(itemClickListener);
        roundedItem.setOnClickListener(itemClickListener);

        timeSeekBar = findViewById(R.id.seek_time);
        timeSeekBar.setMax(maxProgress);
        timeSeekBar.setProgress(NotificationPrefs.getInstance(this).getDisplayTime());
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value reported by the seek bar, whether or not the user made the
            // change; it starts at the stored time the bar shows.
            int progress = timeSeekBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                progress = p;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Saves only on release. Example: dragging to 5000 while the prefs are not enabled
            // shows a toast and stores 3500, while dragging to 3000 stores 3000 either way.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progress > SMALL_TIME && !NotificationPrefs.getInstance(getApplicationContext()).isEnabled()) {
                    Toast.makeText(NotificationDisplayActivity.this, getString(R.string.unlock_app), Toast.LENGTH_SHORT).show();
                    seekBar.setProgress(SMALL_TIME);
                    NotificationPrefs.getInstance(NotificationDisplayActivity.this).setDisplayTime(SMALL_TIME);
                } else {
                    seekBar.setProgress(progress);
                    NotificationPrefs.getInstance(NotificationDisplayActivity.this).setDisplayTime(progress);
                }
            }
        });
    }

    private void setupSwitches() {
        fromItemClick = false;
        swipeSwitch = findViewById(R.id.switch_swipe);
        roundedSwitch = findViewById(R.id.switch_rounded);
        roundedSwitch.setChecked(roundedEnabled);
        swipeSwitch.setChecked(swipeEnabled);
        switchListener = (v, c) -> onSwitchChanged(v, c);
        swipeSwitch.setOnCheckedChangeListener(switchListener);
        roundedSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Sets the flag first so that onSwitchChanged accepts the change, then toggles the matching
     * switch to the opposite of its stored state.
     */
    private void onItemClicked(View v) {
        fromItemClick = true;
        switch (v.getId()) {
            case R.id.rounded_item:
                roundedSwitch.setChecked(!roundedEnabled);
                break;
            case R.id.swipe_item:
                swipeSwitch.setChecked(!swipeEnabled);
                break;
        }
    }

    private void onSwitchChanged(CompoundButton v, boolean checked) {
        // A change that was neither touched on the switch nor started by a row tap is reverted.
        // Initial states are not reverted because setupSwitches calls setChecked before attaching
        // this listener.
        if (!v.isPressed() && !fromItemClick) {
            v.setChecked(!checked);
            return;
        }
        // Cleared before saving so that the next unrelated change is reverted again.
        fromItemClick = false;
        switch (v.getId()) {
            case R.id.switch_rounded:
                roundedEnabled = checked;
                NotificationPrefs.getInstance(this).setNotiRounded(checked);
                break;
            case R.id.switch_swipe:
                NotificationPrefs.getInstance(this).setSwipeToDismiss(checked);
                swipeEnabled = checked;
                break;
        }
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
        setContentView(R.layout.activity_notification_display);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.display);
        this.roundedEnabled = NotificationPrefs.getInstance(this).isNotiRounded();
        swipeEnabled = NotificationPrefs.getInstance(this).isSwipeToDismiss();
        setupSwitches();
        setupTimeAndItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow reuses the back path so it gets the same slide-out transition.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AdManager.getInstance().showNativeAd(findViewById(R.id.native_view));
        super.onResume();
    }
}
