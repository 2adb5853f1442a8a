/*
 * Builds one card view in the constructor and reuses it for every notification. The fluent setters
 * fix layout and behaviour before show. show fills the card from a NotificationBuilder, then
 * either adds it to the WindowManager or updates it in place. A main-looper Handler posts
 * dismissPopup after displayTime, and touches cancel and restart that timer. The showing flag
 * keeps addView and removeView paired.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * The popup the service shows for a notification: icon, heading and second line on a colored
 * card, added over other apps, slid in from the top or the bottom and removed after the display
 * time, on a swipe, or on a click that runs the notification's action.
 */
class PopupManager {
    private final Context context;
    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can cancel exactly the runnable that postDelayed
     * queued.
     */
    private final Runnable dismissRunnable = this::dismissPopup;
    private final LinearLayout popupView;
    private final ColorGradientDrawable background = new ColorGradientDrawable();
    private final AnimatedImageView imageView;
    private final MarqueeTextView titleView;
    private final MarqueeTextView textView;
    /**
     * Pixels a finger may move before a release stops counting as a tap.
     */
    private final int touchSlop;

    /**
     * Milliseconds, since it goes straight to postDelayed; it also sets the marquee timing.
     */
    private int displayTime;
    /**
     * Pixels from the screen edge: the window's y offset, also added to the slide-in distance.
     */
    private float gap;
    /** 1 small, 2 medium, 3 big. */
    private int width;
    /** 1 top, 2 center, 3 bottom. */
    private int position;
    private boolean rounded;
    /** Slides in from above when true, from below otherwise. */
    private boolean reversePosition;
    private boolean swipeToDismiss;
    /**
     * True only between addView and removeView; show and dismissPopup both branch on it.
     */
    private boolean showing;
    private View.OnClickListener clickListener;
    /**
     * A raw screen X, because the view itself moves under the finger through setTranslationX.
     */
    private float downX;

    PopupManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Padding of 12 dp, used around the card and between the icon and the text.
        int padding = dp(12);

        imageView = new AnimatedImageView(context);
        // The image view shows its drawable at about a 3.5th of its maximum width.
        imageView.setMaxWidth(dp(112));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.setMarginEnd(padding);

        titleView = new MarqueeTextView(context);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = new MarqueeTextView(context);
        textView.setTextSize(14);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(titleView);
        texts.addView(textView);

        popupView = new LinearLayout(context);
        popupView.setGravity(Gravity.CENTER_VERTICAL);
        popupView.setPadding(padding, padding, padding, padding);
        popupView.setBackground(background);
        popupView.addView(imageView, imageParams);
        // Zero width with weight 1 gives the text column all the width the icon leaves.
        popupView.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A click runs the notification's action, if any, and always dismisses the card.
        popupView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            dismissPopup();
        });
        popupView.setOnTouchListener(this::onTouch);
    }

    PopupManager setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
        return this;
    }

    PopupManager setGap(float gap) {
        this.gap = gap;
        return this;
    }

    PopupManager setWidth(int width) {
        this.width = width;
        return this;
    }

    PopupManager setPosition(int position) {
        this.position = position;
        return this;
    }

    PopupManager setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    PopupManager setReversePosition(boolean reversePosition) {
        this.reversePosition = reversePosition;
        return this;
    }

    PopupManager setSwipeToDismiss(boolean swipeToDismiss) {
        this.swipeToDismiss = swipeToDismiss;
        return this;
    }

    /**
     * Shows the builder's notification, or puts it in place of the one shown, and restarts the
     * display time.
     */
    void show(NotificationBuilder builder) {
        // All settings are read again on each show, so setter calls between shows apply to the
        // next one.
        clickListener = builder.getClickListener();
        background.setColor(builder.getBackgroundColor());
        background.setCornerRadius(rounded ? dp(24) : 0);
        titleView.setText(builder.getTitle());
        titleView.setTextColor(builder.getTextColor());
        textView.setText(builder.getText());
        textView.setTextColor(builder.getSecondaryTextColor());
        // Empty or null text hides the second line, so the card shrinks to the title.
        textView.setVisibility(TextUtils.isEmpty(builder.getText()) ? View.GONE : View.VISIBLE);

        Drawable drawable = builder.getDrawable();
        // The builder's drawable comes first. Its icon is loaded only when that is missing, and is
        // tinted with the title color. If both are null, the image view gets null.
        if (drawable == null && builder.getIcon() != null) {
            drawable = builder.getIcon().loadDrawable(context);
            if (drawable != null) {
                drawable.setTint(builder.getTextColor());
            }
        }
        if (builder.getMode() == AnimatedImageView.TransitionMode.FADE_DRAWABLE) {
            imageView.fadeToDrawable(drawable);
        } else {
            imageView.scaleToDrawable(drawable);
        }

        // A second show while one is visible updates the layout with no slide-in; the timer still
        // restarts below.
        if (showing) {
            windowManager.updateViewLayout(popupView, layoutParams());
        } else {
            windowManager.addView(popupView, layoutParams());
            showing = true;
            // At density 2 with a gap of 40, the offset is 240 + 40 = 280 px. The card starts 280
            // px below its place, or above when reversePosition is set, and fades in over a scaled
            // 400 ms.
            float offset = dp(120) + gap;
            popupView.setTranslationY(reversePosition ? -offset : offset);
            popupView.setAlpha(0f);
            popupView.animate().translationY(0f).alpha(1f)
                    .setInterpolator(new ExponentialEaseInterpolator(10))
                    .setDuration(DurationUtil.scale(400));
        }
        startMarquee(titleView);
        startMarquee(textView);
        scheduleDismiss();
    }

    /**
     * May be called any number of times: the timer is always cancelled, but the view is removed
     * only while showing.
     */
    void dismissPopup() {
        handler.removeCallbacks(dismissRunnable);
        if (showing) {
            showing = false;
            // Stops any slide-in still running before the view leaves the window.
            popupView.animate().cancel();
            windowManager.removeView(popupView);
            // Clears a swipe's offset so the next show starts centered.
            popupView.setTranslationX(0f);
            // The next popup sets its icon's scale anew.
            imageView.setImageDrawable(null);
        }
    }

    private void scheduleDismiss() {
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, displayTime);
    }

    private WindowManager.LayoutParams layoutParams() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Width is screenWidth * (width + 2) / 5, multiplied before the integer division. On a
        // 1080 px screen, width 1 gives 648, width 2 gives 864 and width 3 gives 1080.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                screenWidth * (width + 2) / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                VersionConstants.OVERLAY_WINDOW_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Position 3 is bottom, 2 is center, and any other value, including an unset 0, is top.
        params.gravity = Gravity.CENTER_HORIZONTAL
                | (position == 3 ? Gravity.BOTTOM : position == 2 ? Gravity.CENTER_VERTICAL : Gravity.TOP);
        // The y offset counts from the chosen edge; center uses 0 so the card stays centered.
        params.y = position == 2 ? 0 : (int) gap;
        return params;
    }

    /** Scrolls a line that does not fit through the first half of the display time. */
    private void startMarquee(MarqueeTextView view) {
        view.scrollTo(0, 0);
        // A display time of 4000 ms gives 2000 and 1000 before scaling.
        view.setTiming(DurationUtil.scale(displayTime / 2), DurationUtil.scale(displayTime / 4));
        // Posted so it runs after layout, when getWidth is real. The scroll is the text width
        // minus the inner width, floored at 0: 500 px of text in a 400 px inner width scrolls 100.
        view.post(() -> view.startScroll(Math.max(0, (int) view.getPaint().measureText(String.valueOf(view.getText()))
                - (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()))));
    }

    /** A sideways drag follows the finger and dismisses past a third of the width; a tap clicks. */
    private boolean onTouch(View v, MotionEvent event) {
        // Computed for every event; on ACTION_DOWN the value is unused.
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // Holding the card stops the dismiss timer, so it stays up while touched.
                handler.removeCallbacks(dismissRunnable);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipeToDismiss) {
                    v.setTranslationX(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release within the slop is a tap: performClick runs the click listener, which
                // acts and dismisses.
                if (Math.abs(dx) < touchSlop) {
                    v.performClick();
                    return true;
                }
                // On a 600 px card, a drag past 200 px either way dismisses at once.
                if (swipeToDismiss && Math.abs(dx) > v.getWidth() / 3f) {
                    dismissPopup();
                    return true;
                }
                // fall through: back in place
            case MotionEvent.ACTION_CANCEL:
                // Short drags, drags with swipe turned off, and cancels all spring back over 200
                // ms and restart the full display time.
                v.animate().translationX(0f).setDuration(DurationUtil.scale(200));
                scheduleDismiss();
                return true;
            default:
                return false;
        }
    }

    private int dp(int value) {
        // Truncates toward zero: 12 dp at density 2.625 gives 31 px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
