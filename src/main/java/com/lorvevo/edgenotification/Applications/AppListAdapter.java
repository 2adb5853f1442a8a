/*
 * A RecyclerView adapter that lists launchable apps, given as ResolveInfo entries, as rows with an
 * icon, a label, a switch and two color swatches. It runs in one of two modes, chosen by a static
 * flag: favorite mode or hidden mode. Binding a row reads its state from AppNotificationDatabase,
 * collapses rows that belong to the other list, and loads the icon through Picasso. The switch
 * writes list membership back to the database, with a size cap unless NotificationPrefs reports
 * isEnabled. The swatches open a ColorPickerDialog, and the chosen color is saved as a recent
 * color and stored for favorite apps. The constructor fills the static activity and mode that
 * AppViewHolder reads, so it must run before any holder is created.
 */
package com.lorvevo.edgenotification.Applications;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevo.edgenotification.R;

import app.notification.AppNotificationDatabase;
import app.notification.NotificationPrefs;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import apps.AppIconTransformation;
import apps.AppInfo;

import colorpicker.ColorPickerDialog;

import util.AppNavigator;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter
{
    /**
     * Static, so it is shared by every adapter instance and set by whichever one was built last;
     * both binding and the AppViewHolder constructor read it through isFavoriteMode.
     */
    private static boolean favoriteMode = false;
    /**
     * Set by the constructor and read by AppViewHolder through getActivity, because that static
     * nested class has no adapter reference.
     */
    private static Activity activity;
    private ColorPickerDialog colorDialog;
    /**
     * Reloaded from NotificationPrefs' recent colors each time a swatch is tapped, so the dialog
     * offers colors chosen on any row.
     */
    private int[] colorPalette;
    private boolean dimmed;
    /**
     * Both fades last 500 ms and are started only when the color layout's visibility flips.
     */
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    /**
     * A private Picasso instance, built so it can carry the icon request handler.
     */
    private Picasso imageLoader;
    /**
     * Untyped list; getItem casts each element to ResolveInfo.
     */
    private List apps;
    /**
     * Replaced on every bind; each swatch view keeps the lambda it was given, so the field itself
     * only holds the latest one.
     */
    private View.OnClickListener colorClickListener;

    private AppNotificationDatabase appStore;
    private String logTag = AppListAdapter.class.getName();
    /**
     * Also replaced on every bind; the icon view's tag keeps each row's own target reachable.
     */
    private Target bitmapTarget;

    private AppSelectionListener listener;

    /**
     * Sets the static mode and activity as a side effect, so building a second adapter changes the
     * mode seen by the first.
     */
    public AppListAdapter(Activity activity, List apps, boolean favorites, AppSelectionListener listener)
    {
        dimmed = false;
        this.apps = apps;
        AppListAdapter.activity = activity;

        Picasso.Builder builder = new Picasso.Builder(activity);
        // AppIconTransformation is registered as a request handler; the "pname:" URIs loaded in
        // bindAppRow depend on it being present.
        builder.addRequestHandler(new AppIconTransformation(activity));
        imageLoader = builder.build();

        // One database helper serves every row; the switch and color callbacks all write through
        // it.
        appStore = new AppNotificationDatabase(activity);

        favoriteMode = favorites;

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);

        this.listener = listener;
    }

    static boolean isFavoriteMode()
    {
        return favoriteMode;
    }

    /**
     * The swatch changes at once and the color joins the recent list, but the color is stored only
     * when the app has a database record and is a favorite. For other apps the change is visual
     * only, and the next bind resets it to red.
     */
    private void applyBackgroundColor(AppViewHolder viewHolder, int position, int color)
    {
        AppViewHolder.getColorDrawable(viewHolder).setColor(color);
        NotificationPrefs.getInstance(activity).saveRecentColor(color);
        AppInfo storedApp = this.appStore.getAppByPackageName(getItem(position).activityInfo.packageName);
        if (storedApp != null && this.appStore.isFavoriteApp(storedApp.getPackageName()))
        {
            storedApp.setBgColor(color);
            this.appStore.updateApp(storedApp);
            // The database is closed only on this update path; a lookup that finds no favorite
            // leaves it open.
            this.appStore.closeDatabase();
        }
    }

    /**
     * Same flow as applyBackgroundColor, but for the text swatch and the stored text color.
     */
    private void applyTextColor(AppViewHolder viewHolder, int position, int color)
    {
        AppViewHolder.getColorTextDrawable(viewHolder).setColor(color);
        NotificationPrefs.getInstance(activity).saveRecentColor(color);
        AppInfo storedApp = this.appStore.getAppByPackageName(getItem(position).activityInfo.packageName);
        if (storedApp != null && this.appStore.isFavoriteApp(storedApp.getPackageName()))
        {
            storedApp.setTextColor(color);
            this.appStore.updateApp(storedApp);
            this.appStore.closeDatabase();
        }
    }

    /**
     * Both swatches share one click listener, so the view id selects which color to edit and which
     * callback gets the result. The dialog opens with the row's current color. No dialog is shown
     * while the activity is finishing, and any other id does nothing.
     */
    private void onColorViewClick(ColorPickerDialog.OnColorSelectedListener colorSetListener, AppInfo item, ColorPickerDialog.OnColorSelectedListener colorTextSetListener, View v)
    {
        this.colorPalette = NotificationPrefs.getInstance(activity).getRecentColors();
        switch (v.getId()) {
            case R.id.app_color_text_view:
                if (!activity.isFinishing()) {
                    this.colorDialog = new ColorPickerDialog(activity, colorTextSetListener, item.getTextColor(), this.colorPalette);
                    this.colorDialog.show();
                    AppNavigator.showDialog(this.colorDialog);
                    break;
                }
                return;
            case R.id.app_color_view:
                if (!activity.isFinishing()) {
                    this.colorDialog = new ColorPickerDialog(activity, colorSetListener, item.getBgColor(), this.colorPalette);
                    this.colorDialog.show();
                    AppNavigator.showDialog(this.colorDialog);
                    break;
                }
                return;
            default:
                break;
        }
    }

    static Activity getActivity()
    {
        return activity;
    }


    /**
     * Throws ClassCastException if the list holds anything other than ResolveInfo, and
     * IndexOutOfBoundsException for a position outside the list.
     */
    public ResolveInfo getItem(int position)
    {
        return (ResolveInfo) this.apps.get(position);
    }


    /**
     * Binds one row in this order: color-layout visibility, collapse state, colors, async icon,
     * switch state and switch listener, then swatch listeners. The new appInfo is the record that
     * the switch later inserts, updates or deletes.
     */
    public void bindAppRow(final AppViewHolder holder, final int position)
    {
        ResolveInfo item = getItem(position);
        if (item != null)
        {
            if (isFavoriteMode() && NotificationPrefs.getInstance(activity).isCustomColor()) {
                // The color controls fade in or out only when their visibility actually changes.
                if (AppViewHolder.getColorLayout(holder).getVisibility() == View.GONE) {
                    AppViewHolder.getColorLayout(holder).setVisibility(View.VISIBLE);
                    AppViewHolder.getColorLayout(holder).startAnimation(this.fadeIn);
                }
            } else if (AppViewHolder.getColorLayout(holder).getVisibility() == View.VISIBLE) {
                AppViewHolder.getColorLayout(holder).setVisibility(View.GONE);
                AppViewHolder.getColorLayout(holder).startAnimation(this.fadeOut);
            }
            String appPackageName = item.activityInfo.packageName;
            // The label comes from the package manager on each bind, not from the database.
            String appName = item.loadLabel(activity.getPackageManager()).toString();
            AppInfo storedApp = this.appStore.getAppByPackageName(appPackageName);
            // A fresh record holding only the package name, the colors and the label; the
            // callbacks below capture it.
            final AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(appPackageName);
            // An app that belongs to the other list is collapsed out of this one
            if ((isFavoriteMode() && this.appStore.isHiddenApp(appPackageName)) || (!isFavoriteMode() && this.appStore.isFavoriteApp(appPackageName))) {
                holder.setHidden(true);
            } else {
                holder.setHidden(false);

            }
            // In favorite mode the app's own row cannot be toggled.
            if (isFavoriteMode() && AppListAdapter.activity.getPackageName().equalsIgnoreCase(appPackageName)) {
                AppViewHolder.getCheckBox(holder).setEnabled(false);
            }

            // Apps that are not favorites show red on black; only stored favorites keep their
            // saved colors.
            if (storedApp == null || !this.appStore.isFavoriteApp(appPackageName)) {
                appInfo.setBgColor(Color.RED);
                appInfo.setTextColor(Color.BLACK);
            } else {
                appInfo.setTextColor(storedApp.getTextColor());
                appInfo.setBgColor(storedApp.getBgColor());
            }
            appInfo.setAppName(appName);
            // The old bitmap is cleared first so no stale icon shows while the new one loads.
            AppViewHolder.getIconView(holder).setImageBitmap(null);
            this.bitmapTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    if (bitmap != null) {
                        AppViewHolder.getIconView(holder).setImageBitmap(null);
                        AppViewHolder.getIconView(holder).setImageBitmap(bitmap);
                        appInfo.setIcon(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    if (e != null) {
                        Log.e(AppListAdapter.this.logTag, "onBitmapFailed " + e.toString());
                    }
                }
            };
            // Picasso holds a target weakly, so the view keeps its own row's target.
            AppViewHolder.getIconView(holder).setTag(this.bitmapTarget);
            // The icon is decoded into 100×100 bounds and scaled to fit inside them while keeping
            // its aspect ratio.
            this.imageLoader.load(Uri.parse("pname:" + item.activityInfo.packageName)).resize(100, 100).centerInside().into(this.bitmapTarget);
            AppViewHolder.getAppNameView(holder).setText(appInfo.getAppName());
            AppViewHolder.getColorDrawable(holder).setColor(appInfo.getBgColor());
            AppViewHolder.getColorTextDrawable(holder).setColor(appInfo.getTextColor());

            // The listener of an earlier bind would take this change for one not made by touch
            // and undo it, so it is removed first.
            AppViewHolder.getCheckBox(holder).setOnCheckedChangeListener(null);
            // In favorite mode the switch shows favorite membership; in hidden mode it shows
            // hidden membership.
            AppViewHolder.getCheckBox(holder).setChecked(isFavoriteMode() ? this.appStore.isFavoriteApp(appPackageName) : this.appStore.isHiddenApp(appPackageName));
            AppViewHolder.getCheckBox(holder).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.isPressed()) {
                        if (isChecked) {
                            if (isFavoriteMode()) {
                                // The cap is checked before the insert: with 5 favorites stored, 5
                                // <= 5 passes and a sixth is added; with 6 stored, the add is
                                // refused unless prefs report isEnabled.
                                if (appStore.getFavoriteApps().size() <= 5 || NotificationPrefs.getInstance(activity).isEnabled()) {
                                    // If a record exists but is not hidden, nothing is written and
                                    // the switch stays on.
                                    if (!appStore.appExists(appPackageName) && !appStore.isHiddenApp(appPackageName)) {
                                        appInfo.setIsFavorite(1);
                                        appStore.insertApp(appInfo);
                                    } else if (appStore.isHiddenApp(appPackageName)) {
                                        Toast.makeText(activity, "Please remove app from Black list before", Toast.LENGTH_SHORT).show();
                                        // Undoes the tap so the switch matches the database again.
                                        compoundButton.setChecked(!isChecked);
                                        return;
                                    }
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.unlock_app), Toast.LENGTH_SHORT).show();
                                    compoundButton.setChecked(!isChecked);
                                    return;
                                }
                            } else if (appStore.getHiddenApps().size() <= 4 || NotificationPrefs.getInstance(activity).isEnabled()) {
                                // Any existing record blocks hiding, not only a favorite flag.
                                if (appStore.appExists(appPackageName) || appStore.isFavoriteApp(appPackageName)) {
                                    Toast.makeText(activity, "Please remove app from Favorite list before", Toast.LENGTH_SHORT).show();
                                    compoundButton.setChecked(!isChecked);
                                    return;
                                }
                                appInfo.setIsHide(1);
                                appStore.insertApp(appInfo);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.unlock_app), Toast.LENGTH_SHORT).show();
                                compoundButton.setChecked(!isChecked);
                                return;
                            }
                        } else if (isFavoriteMode()) {
                            // Clearing the flag deletes the record unless the app is also hidden;
                            // in that case the record is updated so the other membership survives.
                            appInfo.setIsFavorite(0);
                            if (!appStore.isHiddenApp(appPackageName)) {
                                appStore.deleteApp(appInfo);
                            } else {
                                appStore.updateApp(appInfo);
                                appStore.closeDatabase();
                            }
                        } else {
                            // Mirror of the favorite case: the record is deleted unless the app is
                            // still a favorite.
                            appInfo.setIsHide(0);
                            if (!appStore.isFavoriteApp(appPackageName)) {
                                appStore.deleteApp(appInfo);
                            } else {
                                appStore.updateApp(appInfo);
                                appStore.closeDatabase();
                            }
                        }
                    } else {
                        // Changes not made by the user are reverted
                        compoundButton.setChecked(!isChecked);
                    }
                }
            });
            // The lambdas capture this holder and position; because each position has its own view
            // type, a holder is only rebound to the same position.
            ColorPickerDialog.OnColorSelectedListener colorSetListener = colorValue -> applyBackgroundColor(holder, position, colorValue);
            ColorPickerDialog.OnColorSelectedListener colorTextSetListener = colorValue -> applyTextColor(holder, position, colorValue);
            this.colorClickListener = v -> onColorViewClick(colorSetListener, appInfo, colorTextSetListener, v);
            AppViewHolder.getColorTextView(holder).setOnClickListener(this.colorClickListener);
            AppViewHolder.getColorView(holder).setOnClickListener(this.colorClickListener);
        }
    }


    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // The row is inflated with attachToRoot false, so RecyclerView itself adds it to the
        // parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_row, viewGroup, false);
        return new AppViewHolder(view);
    }

    /**
     * When dimmed is true, favorite colors are refreshed from the database first.
     * notifyDataSetChanged then rebinds every visible row, which also applies the current mode and
     * color preference.
     */
    public void setListMode(boolean dimmed)
    {
        if (dimmed)
            appStore.updateFavoriteColors(activity);

        this.dimmed = dimmed;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        if (this.apps != null)
            return this.apps.size();
        return 0;
    }

    // Every position gets its own view type
    @Override
    public int getItemViewType(int position)
    {
        // Using the position as the type puts each position in its own recycle pool, so a holder
        // never carries one row's switch or hidden state to another row.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindAppRow((AppViewHolder) holder, position);
    }


    /**
     * Stored by the constructor; it declares no methods.
     */
    public interface AppSelectionListener
    {
    }

    /**
     * Looks up each row's views once. The swatch backgrounds are mutated so that coloring one row
     * leaves the drawable of every other row unchanged.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView appNameView;
        private SwitchCompat checkBox;
        private ImageView iconView;
        private View colorLayout;

        private View colorTextView;
        private View colorView;

        private GradientDrawable colorDrawable;
        private GradientDrawable colorTextDrawable;

        public AppViewHolder(View itemView)
        {
            super(itemView);


            appNameView = itemView.findViewById(R.id.txt_app_name);

            checkBox = itemView.findViewById(R.id.checkbox_app);
            iconView = itemView.findViewById(R.id.img_app_icon);


            colorView = itemView.findViewById(R.id.app_color_view);
            // mutate() gives this view a drawable state not shared with other users of the same
            // resource; the cast needs a shape background in the layout.
            colorDrawable = (GradientDrawable) colorView.getBackground().mutate();


            colorTextView = itemView.findViewById(R.id.app_color_text_view);
            colorTextDrawable = (GradientDrawable) colorTextView.getBackground().mutate();


            colorLayout = itemView.findViewById(R.id.color_layout);
            // The initial visibility matches what bindAppRow expects, so no fade plays on first
            // bind. This reads the static activity, so it relies on the constructor having run.
            colorLayout.setVisibility((!isFavoriteMode() || !NotificationPrefs.getInstance(getActivity()).isCustomColor()) ? View.GONE : View.VISIBLE);

        }

        static GradientDrawable getColorDrawable(AppViewHolder holder) {
            return holder.colorDrawable;
        }

        static SwitchCompat getCheckBox(AppViewHolder holder) {
            return holder.checkBox;
        }

        static View getColorView(AppViewHolder holder) {
            return holder.colorView;
        }

        static View getColorLayout(AppViewHolder holder) {
            return holder.colorLayout;
        }

        static ImageView getIconView(AppViewHolder holder) {
            return holder.iconView;
        }

        static View getColorTextView(AppViewHolder holder) {
            return holder.colorTextView;
        }

        static GradientDrawable getColorTextDrawable(AppViewHolder holder) {
            return holder.colorTextDrawable;
        }

        static TextView getAppNameView(AppViewHolder holder) {
            return holder.appNameView;
        }

        /**
         * Hiding sets zero size, zero margins and GONE, so the row takes no space in the list.
         * Showing restores wrap-content height and full width, but leaves the margins at their
         * current values.
         */
        public void setHidden(boolean isHidden) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isHidden) {
                params.height = 0;
                params.width = 0;
                params.setMargins(0, 0, 0, 0);
                itemView.setVisibility(View.GONE);
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            }
            // The changed params are set again so the new size is applied.
            itemView.setLayoutParams(params);
        }
    }
}
