/*
 * Fragment for the general settings screen. onCreate reads three saved flags from
 * NotificationPrefs. onCreateView inflates the layout and checks each switch from those flags, and
 * from the live overlay-permission and notification-listener state. It then sends every row tap to
 * one GeneralClickListener and every switch toggle to one GeneralCheckedListener, both built with
 * this fragment. The host activity must implement FragmentCallbacks. onResume and the two refresh
 * methods re-read permission state, since the user may have changed it in system settings while
 * the screen was paused.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lorvevo.edgenotification.NotificationManager.GalaxyNotificationService;
import com.lorvevo.edgenotification.R;
import app.notification.NotificationPrefs;
import com.lorvevo.edgenotification.util.AppHelper;

public class GeneralFragment extends Fragment {
    private String tag = GeneralFragment.class.getName();

    /**
     * Captured in onCreate and used for preferences, permission checks and toasts. Like the
     * switches and flags below, it has no access modifier, so other classes in this package can
     * reach it directly.
     */
    Context context;

    SwitchCompat mainSwitch;
    SwitchCompat wakeupSwitch;
    SwitchCompat overlaySwitch;
    SwitchCompat notificationSwitch;
    SwitchCompat cancelSwitch;
    private Button previewButton;

    private View favItem;
    private View blackItem;
    private View notificationPermissionItem;
    private View overlayPermissionItem;
    private View enableNotiItem;
    private View showLockItem;
    private View cancelNotificationItem;
    private View dividerView;

    boolean mainEnabled;
    boolean wakeupEnabled;
    /**
     * Cleared on view creation and on each resume. Within this class it is only ever set to false.
     */
    boolean awaitingPermission;
    boolean cancelEnabled;

    private TextView enableDetailText;

    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener onClickListener;
    FragmentCallbacks callbacks;
    private View permissionLayout;


    // Loads the saved settings before the fragment is created
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // getContext is already non-null here because onAttach runs before onCreate. The flags
        // must be read before onCreateView uses them to check the switches.
        context = getContext();
        wakeupEnabled = NotificationPrefs.getInstance(context).isShowOnLockScreen();
        mainEnabled = NotificationPrefs.getInstance(context).isPersistent();
        cancelEnabled = NotificationPrefs.getInstance(context).isCancelDefaultNotification();

        super.onCreate(savedInstanceState);

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentCallbacks, or this cast throws ClassCastException and
        // attaching fails.
        callbacks= (FragmentCallbacks) context;
    }

    @Override
    public final void onDetach() {
        // Cleared on detach so the fragment holds no reference to the old activity.
        callbacks= null;
        super.onDetach();
    }

    // Inflates the layout and wires up switches and items
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_general, container, false);
        enableDetailText = (TextView) vw.findViewById(R.id.txt_enable_detail);
        permissionLayout = vw.findViewById(R.id.permission_layout);
        // Switches
        overlaySwitch =(SwitchCompat) vw.findViewById(R.id.switch_overlay_per);
        notificationSwitch = (SwitchCompat) vw.findViewById(R.id.switch_notification_per);
        mainSwitch = (SwitchCompat) vw.findViewById(R.id.switch_enable_main);
        previewButton = (Button) vw.findViewById(R.id.btn_preview);
        wakeupSwitch = (SwitchCompat) vw.findViewById(R.id.switch_wakeup);
        cancelSwitch = (SwitchCompat) vw.findViewById(R.id.switch_cancel);

        // View items
        cancelNotificationItem = vw.findViewById(R.id.cancel_notification_item);
        favItem = vw.findViewById(R.id.fav_item);
        blackItem = vw.findViewById(R.id.black_item);
        notificationPermissionItem = vw.findViewById(R.id.notification_permission_item);
        overlayPermissionItem = vw.findViewById(R.id.overlay_permission_item);
        dividerView = vw.findViewById(R.id.divider_view);
        // The overlay permission row and its divider are shown only on API 23 (M) and above. Below
        // that level both are GONE.
        overlayPermissionItem.setVisibility(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?View.VISIBLE:View.GONE);
        dividerView.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE:View.GONE);
        enableNotiItem = vw.findViewById(R.id.enable_noti_item);
        showLockItem = vw.findViewById(R.id.show_lock_item);

        // Click listeners
        onClickListener=new GeneralClickListener(this);
        blackItem.setOnClickListener(onClickListener);
        favItem.setOnClickListener(onClickListener);
        notificationPermissionItem.setOnClickListener(onClickListener);
        overlayPermissionItem.setOnClickListener(onClickListener);
        enableNotiItem.setOnClickListener(onClickListener);
        previewButton.setOnClickListener(onClickListener);
        showLockItem.setOnClickListener(onClickListener);
        cancelNotificationItem.setOnClickListener(onClickListener);
        awaitingPermission = false;

        // The initial states are set before any checked listener is attached, so these setChecked
        // calls are not reported as user toggles.
        overlaySwitch.setChecked(AppHelper.hasOverlayPermission(context));
        notificationSwitch.setChecked(GalaxyNotificationService.isListenerEnabled(context));
        mainSwitch.setChecked(mainEnabled);
        wakeupSwitch.setChecked(wakeupEnabled);
        cancelSwitch.setChecked(cancelEnabled);
        checkedListener=new GeneralCheckedListener(this);
        overlaySwitch.setOnCheckedChangeListener(checkedListener);
        notificationSwitch.setOnCheckedChangeListener(checkedListener);
        mainSwitch.setOnCheckedChangeListener(checkedListener);
        wakeupSwitch.setOnCheckedChangeListener(checkedListener);
        cancelSwitch.setOnCheckedChangeListener(checkedListener);
        return vw;
    }

    /**
     * Does nothing until onCreate has captured the context and onCreateView has found the
     * permission block. After that it highlights the block and shows the permission toast.
     */
    public final void showPermissionHint(){
        if (context!=null && permissionLayout!=null) {
            AppHelper.highlightView(context, permissionLayout);
            AppHelper.showToast(context, getResources().getString(R.string.enable_permission_toast));
        }

    }
    // Refreshes the permission switches when the fragment comes back
    @Override
    public final void onResume() {
        awaitingPermission = false;
        // Both permissions are re-read on every return to the screen. They may have been granted
        // or revoked in system settings while the fragment was paused.
        overlaySwitch.setChecked(AppHelper.hasOverlayPermission(context));
        notificationSwitch.setChecked(GalaxyNotificationService.isListenerEnabled(context));
        super.onResume();
    }

    public final void refreshNotificationSwitch(){
        if (notificationSwitch != null) {
            // The listener is removed while the switch is synced, so this programmatic change does
            // not run the toggle handling. It is then reattached.
            notificationSwitch.setOnCheckedChangeListener(null);
            notificationSwitch.setChecked(GalaxyNotificationService.isListenerEnabled(context));
			notificationSwitch.setOnCheckedChangeListener(checkedListener);
        }
	}
public final void refreshOverlaySwitch(){
    // Settings.canDrawOverlays exists only from API 23, so the switch is left untouched on older
    // devices or before the view exists.
    if (overlaySwitch!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
        overlaySwitch.setOnCheckedChangeListener(null);
        overlaySwitch.setChecked(Settings.canDrawOverlays(context));
        overlaySwitch.setOnCheckedChangeListener(checkedListener);
    }
}
}
