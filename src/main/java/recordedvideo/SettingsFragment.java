/*
 * Settings screen that keeps checkboxes and spinners in step with values held by PrefsManager.
 * onAttach keeps the host activity, onCreateView inflates the layout and attaches the listeners,
 * and onViewCreated plus setUserVisibleHint(true) copy the stored values back into the checkboxes.
 * A checkbox change is acted on only when the user pressed it, so the code's own setChecked calls
 * never write back. Turning on the floating view may go through the system overlay-permission
 * screen with request code 100, finished in onActivityResult. Turning the PIN on or off goes
 * through a dialog whose callbacks store the result and refresh the checkboxes.
 */
package recordedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.fenlenex.videoscreen.recorder.service.FloatingViewService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;

import app.recorder.core.DebugLog;
import app.recorder.core.DialogHelper;
import app.recorder.core.RecordingNotification;
import app.recorder.core.VideoRecorderUtils;
import app.ads.PrefsManager;

/**
 * The fragment is itself the listener, so one onCheckedChanged serves all six checkboxes and one
 * onClick serves the buttons, both choosing the action by view id.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Button watchButton;
    private AppCompatCheckBox micSwitch;
    private AppCompatCheckBox floatingSwitch;
    private AppCompatCheckBox notificationSwitch;
    private AppCompatCheckBox shakeSwitch;
    private AppCompatCheckBox previewSwitch;
    private AppCompatCheckBox pinSwitch;

    private TextView pointsText;
    private Spinner startTimeSpinner;
    private Spinner videoResSpinner;
    /**
     * Both flags stay false while onCreateView sets the first selections, and the spinner
     * listeners write to preferences only once they are true.
     */
    private boolean startTimeReady = false;
    private boolean videoResReady = false;
    /**
     * Set in onAttach and used as the context for preferences, dialogs, intents and services, so
     * it is null before attach.
     */
    private Activity activity;


    /**
     * The PIN change is stored only from the dialog callbacks, never straight from the checkbox,
     * and each callback ends with refreshSwitches so the checkbox shows what was stored.
     */
    private void togglePin(final boolean on){
        DialogHelper.showPinDialog(activity, new DialogHelper.PinCallback() {
            @Override
            public void onPinAccepted(String pin) {
                // Accepting while enabling saves the flag and the new PIN; accepting while
                // disabling clears only the flag and leaves the old PIN string stored.
                if (on){
                    PrefsManager.getInstance(activity).putBoolean("key_set_pin",true);
                    PrefsManager.getInstance(activity).putString("key_pin",pin);
                }else {
                    PrefsManager.getInstance(activity).putBoolean("key_set_pin",false);
                }
                refreshSwitches();
            }

            @Override
            public void onPinRejected() {
                // Rejection writes back the opposite of the request: unticking a set PIN gives
                // on=false, so key_set_pin is written true and refreshSwitches ticks the box
                // again.
                if (on){
                    PrefsManager.getInstance(activity).putBoolean("key_set_pin",false);
                }else {
                    PrefsManager.getInstance(activity).putBoolean("key_set_pin",true);
                }
                refreshSwitches();
            }
        },on?false:true);

    }

    /**
     * On API 23+ without overlay permission, the preference is left as it is and the system
     * overlay settings for this package open with request code 100; onActivityResult then stores
     * the outcome. Otherwise the value is stored at once.
     */
    private void setFloatingEnabled(boolean on) {
        if(on){
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)&&(!Settings.canDrawOverlays(activity))){
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.getAppContext().getPackageName()));
                startActivityForResult(myIntent, 100);
            }else {
                PrefsManager.getInstance(activity).putBoolean("key_floating_show",true);
                floatingSwitch.setChecked(true);
            }
        }else {
            PrefsManager.getInstance(activity).putBoolean("key_floating_show",false);
            floatingSwitch.setChecked(false);
        }
    }

    /**
     * shake is read with a true default, so it shows ticked until first stored. These setChecked
     * calls do not reach the preferences, because onCheckedChanged ignores changes the user did
     * not press.
     */
    private void refreshSwitches(){
        notificationSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_noti_show"));
        floatingSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_floating_show"));
        shakeSwitch.setChecked(PrefsManager.getInstance(activity).getBooleanDefaultTrue("key_shake_phone"));
        previewSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_preview"));
        pinSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_set_pin"));
        micSwitch.setChecked(PrefsManager.getInstance(activity).getBoolean("key_mic_call"));
        // Adding zero only re-reads the stored total and redraws the label.
        addPoints(0);
    }

    /**
     * Reads the stored total, adds point, stores the sum and formats it into the label: a stored
     * 40 with point 10 stores and shows 50.
     */
    private void addPoints(int point){
        int points = PrefsManager.getInstance(activity).getInt("key_total_point")+point;
        PrefsManager.getInstance(activity).putInt("key_total_point",points);
        pointsText.setText(activity.getString(R.string.total_point,points));
    }

    /**
     * The stored resolution string is mapped back to its list index. Animation is off, and
     * videoResReady is still false here, so the listener does not store anything during this
     * setup.
     */
    private void setupVideoResSpinner() {
        ArrayAdapter spinnerResAdapter = new ArrayAdapter<>(activity,android.R.layout.simple_spinner_item,VideoRecorderUtils.getVideoResolutions(activity));
        spinnerResAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoResSpinner.setAdapter(spinnerResAdapter);
        videoResSpinner.setSelection(VideoRecorderUtils.getResolutionIndex(PrefsManager.getInstance(activity).getString("key_video_res"),activity),false);

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible){
            refreshSwitches();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the checkboxes once the view exists.
        refreshSwitches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 100 comes only from setFloatingEnabled. The outcome is judged by
        // Settings.canDrawOverlays, not by resultCode.
        if(requestCode == 100){
            if (Settings.canDrawOverlays(activity)) {
                PrefsManager.getInstance(activity).putBoolean("key_floating_show",true);
                floatingSwitch.setChecked(true);
                // From API 26 the service has to be started as a foreground service; below that a
                // plain startService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(new Intent(activity,FloatingViewService.class));
                }else {
                    activity.startService(new Intent(activity,FloatingViewService.class));
                }
            }else {
                // Denied: the preference and checkbox are set back to false so the checkbox does
                // not stay ticked without permission.
                PrefsManager.getInstance(activity).putBoolean("key_floating_show",false);
                floatingSwitch.setChecked(false);
                Toast.makeText(activity, "Draw over other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();
            }
        }else  {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // isPressed passes only user taps. Without it, the setChecked calls in refreshSwitches and
        // onActivityResult would store values again, ask for overlay permission or open the PIN
        // dialog.
        if (compoundButton.isPressed()){
            switch (compoundButton.getId()) {
                case R.id.switch_view_floating:
                    setFloatingEnabled(b);
                    break;
                case R.id.switch_view_notification:
                    PrefsManager.getInstance(activity).putBoolean("key_noti_show",b);
                    if (b){
                        // Cancelling before showing replaces any notification already on screen
                        // rather than adding a second one.
                        RecordingNotification.cancelNotification();
                        RecordingNotification.showRecordingNotification(false,activity);
                    }else {
                        RecordingNotification.cancelNotification();
                    }

                    break;
                case R.id.switch_view_shake_stop:
                    PrefsManager.getInstance(activity).putBoolean("key_shake_phone",b);
                    break;
                case R.id.switch_view_show_preview:
                    PrefsManager.getInstance(activity).putBoolean("key_preview",b);
                    break;
                case R.id.switch_view_pin:
                    // Passes the new state to the dialog flow; the preference changes only when
                    // the dialog answers.
                    togglePin(b);
                    break;
                case R.id.switch_view_mic:
                    PrefsManager.getInstance(activity).putBoolean("key_mic_call",b);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the rate and share buttons have actions; any other id, including the watch button,
        // returns without doing anything.
        switch (view.getId()) {
            case R.id.rate_app_btn:
                VideoRecorderUtils.openPlayStore(activity);
                return;
            case R.id.share_app_btn:
                VideoRecorderUtils.shareApp(activity);
                return;
            default:
                return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity; any other context throws ClassCastException here.
        activity = ((Activity)context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: listeners are attached and first selections are set while both
        // ready flags are false, and only then are the flags set.
        View root =  inflater.inflate(R.layout.settings_view, container, false);

        notificationSwitch = root.findViewById(R.id.switch_view_notification);
        floatingSwitch = root.findViewById(R.id.switch_view_floating);
        shakeSwitch = root.findViewById(R.id.switch_view_shake_stop);
        previewSwitch = root.findViewById(R.id.switch_view_show_preview);
        pinSwitch = root.findViewById(R.id.switch_view_pin);
        watchButton = root.findViewById(R.id.watch_btn);
        micSwitch = root.findViewById(R.id.switch_view_mic);
        micSwitch.setOnCheckedChangeListener(this);
        pointsText = root.findViewById(R.id.total_point);

        root.findViewById(R.id.share_app_btn).setOnClickListener(this);
        root.findViewById(R.id.rate_app_btn).setOnClickListener(this);
        watchButton.setOnClickListener(this);

        notificationSwitch.setOnCheckedChangeListener(this);
        floatingSwitch.setOnCheckedChangeListener(this);
        shakeSwitch.setOnCheckedChangeListener(this);
        previewSwitch.setOnCheckedChangeListener(this);
        pinSwitch.setOnCheckedChangeListener(this);

        startTimeSpinner = root.findViewById(R.id.spinner_start_time);
        startTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (startTimeReady){
                    DebugLog.log("ITEM_SELECTED", new StringBuilder().append("onItemSelected>>position:").append(i).append(":adapterView:").append(adapterView.isClickable()).toString());
                    // Stores the position index, not the item text, so it depends on the order of
                    // the list items.
                    PrefsManager.getInstance(activity).putInt("key_start_time",i);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Restores the stored index without animation: a stored 2 selects the third item. The
        // listener sees startTimeReady false at this point.
        startTimeSpinner.setSelection(PrefsManager.getInstance(activity).getInt("key_start_time"),false);

        videoResSpinner = root.findViewById(R.id.spinner_video_res);
        // The adapter has to be in place before the listener, since the setup sets the stored
        // selection.
        setupVideoResSpinner();
        videoResSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (videoResReady){
                    // Stores the item text, which getResolutionIndex turns back into an index the
                    // next time setupVideoResSpinner runs.
                    PrefsManager.getInstance(activity).putString("key_video_res",(String) videoResSpinner.getItemAtPosition(i));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Set only after every first selection, so from now on only later selections reach the
        // preferences.
        startTimeReady = true;
        videoResReady = true;

        return root;
    }

}
