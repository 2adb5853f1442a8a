/*
 * Fragment for the notification appearance screen. onCreate reads five flags from
 * NotificationPrefs. Two of them come from comparing a stored int with 3. onCreateView checks each
 * switch from those flags before attaching one shared NotificationCheckedListener. It sends row
 * taps and the preview button to one NotificationClickListener. It also sets up a display-time
 * SeekBar, bounded by seekMax and reported through a SeekBarListener. The host activity must
 * implement FragmentCallbacks.
 */
package com.lorvevo.edgenotification.CommonScreen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lorvevo.edgenotification.R;
import app.notification.NotificationPrefs;

public class NotificationFragment extends Fragment {
    private String tag = NotificationFragment.class.getName();
    private View bigItem;
    private View swipeItem;
    private View roundedItem;
    private View notiPositionItem;
    private View hideContentItem;

    Context context;
    SwitchCompat swipeSwitch;
    SwitchCompat hideSwitch;
    SwitchCompat bigSwitch;
    SwitchCompat positionSwitch;
    SwitchCompat roundedSwitch;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener clickListener;
    FragmentCallbacks callbacks;
    private TextView positionText;
    private SeekBar timeSeekBar;

    boolean swipeEnabled;
    boolean hideEnabled;
    boolean bigEnabled;
    boolean positionEnabled;
    boolean roundedEnabled;
    /**
     * Reset to false on view creation and on each resume.
     */
    boolean pendingReset;
    private Button previewButton;
    /**
     * Upper bound of the display-time bar. It is applied before the saved value, so SeekBar clamps
     * any larger stored time: for example, a saved 7000 shows as 5000.
     */
    public int seekMax = 5000;

    // Loads the saved settings before the fragment is created
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        context =getContext();
        // True only when the stored position value is exactly 3. Every other value leaves the
        // switch off.
        positionEnabled= NotificationPrefs.getInstance(context).getNotiPositionTest() == 3;
        roundedEnabled = NotificationPrefs.getInstance(context).isNotiRounded();
        // Same rule for size: only a stored size of 3 counts as big.
        bigEnabled = NotificationPrefs.getInstance(context).getNotiSize() == 3;
        hideEnabled = NotificationPrefs.getInstance(context).isNotificationHideContent();
        swipeEnabled = NotificationPrefs.getInstance(context).isSwipeToDismiss();
        super.onCreate(savedInstanceState);
    }

    // Inflates the layout and wires up switches, items and the seek bar
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw=inflater.inflate(R.layout.fragment_notification, container, false);
        positionText = (TextView)vw.findViewById(R.id.txt_position);
        pendingReset=false;
        // Switches
        swipeSwitch =(SwitchCompat)vw.findViewById(R.id.switch_swipe);
        swipeSwitch.setChecked(swipeEnabled);
        hideSwitch =(SwitchCompat)vw.findViewById(R.id.switch_hide);
        hideSwitch.setChecked(hideEnabled);
        positionSwitch=(SwitchCompat)vw.findViewById(R.id.switch_position);
        positionSwitch.setChecked(positionEnabled);
        bigSwitch = (SwitchCompat)vw.findViewById(R.id.switch_big);
        bigSwitch.setChecked(bigEnabled);
        roundedSwitch =(SwitchCompat) vw.findViewById(R.id.switch_rounded);
        roundedSwitch.setChecked(roundedEnabled);
        checkedListener=new NotificationCheckedListener(this);
        swipeSwitch.setOnCheckedChangeListener(checkedListener);
        hideSwitch.setOnCheckedChangeListener(checkedListener);
        bigSwitch.setOnCheckedChangeListener(checkedListener);
        roundedSwitch.setOnCheckedChangeListener(checkedListener);
        positionSwitch.setOnCheckedChangeListener(checkedListener);

        // find others view
        swipeItem = vw.findViewById(R.id.swipe_item);
        bigItem = vw.findViewById(R.id.big_item);
        notiPositionItem = vw.findViewById(R.id.noti_position_item);
        roundedItem = vw.findViewById(R.id.rounded_item);
        previewButton = (Button)vw.findViewById(R.id.btn_preview);
        hideContentItem = vw.findViewById(R.id.hide_content_item);
        // One listener handles all five rows and the preview button.
        clickListener=new NotificationClickListener(this);
        swipeItem.setOnClickListener(clickListener);
        hideContentItem.setOnClickListener(clickListener);
        bigItem.setOnClickListener(clickListener);
        notiPositionItem.setOnClickListener(clickListener);
        roundedItem.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        timeSeekBar = (SeekBar) vw.findViewById(R.id.seek_time);
        // The max must be set before setProgress. Otherwise a stored value above the default max
        // of 100 would be clamped to 100.
        timeSeekBar.setMax(seekMax);
        timeSeekBar.setProgress(NotificationPrefs.getInstance(context).getDisplayTime());
        // The listener is attached after the initial progress is set, so loading the saved time is
        // not reported as a user change.
        timeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        return vw;
    }

    @Override
    public final void onResume() {
        pendingReset=false;
        super.onResume();
    }
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement FragmentCallbacks.
        callbacks= (FragmentCallbacks) context;
    }

    @Override
    public final void onDetach() {
        callbacks= null;
        super.onDetach();
    }
}
