/*
 * Only onStopTrackingTouch acts, so a drag writes once, on release, and not at every progress
 * step.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.widget.SeekBar;

import app.notification.NotificationPrefs;

/**
 * Stores the display time when the user lets go of the seek bar.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final NotificationFragment fragment;

    SeekBarListener(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The raw progress is stored unscaled, so the bar's range is the stored display time's
        // range.
        NotificationPrefs.getInstance(fragment.context).setDisplayTime(seekBar.getProgress());
    }
}
