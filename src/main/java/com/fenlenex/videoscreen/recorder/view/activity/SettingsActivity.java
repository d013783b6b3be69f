/*
 * Screen that hosts SettingsFragment in frame_layout, with a back button that finishes it and a
 * rate dialog offered on creation. When the key_floating_show preference is on, the floating view
 * service is stopped while the screen is visible and brought back when it is paused. On Android O
 * and above it returns through a scheduled job, and on earlier versions the service is started
 * directly.
 */
package com.fenlenex.videoscreen.recorder.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenlenex.videoscreen.recorder.service.FloatingViewService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;

import app.ads.PrefsManager;
import jobs.JobHelper;
import recordedvideo.SettingsFragment;
import app.recorder.core.VideoRecorderUtils;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new SettingsFragment();
        // The fragment is added under the tag "settings" so it can be looked up later by that tag.
        transaction.add(R.id.frame_layout, fragment, "settings");
        transaction.commit();
        ImageView backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The rate dialog is offered only when a network is available.
        if (VideoRecorderUtils.isNetworkAvailable(this)) {
            VideoRecorderUtils.showRateDialogIfAllowed(SettingsActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preference is read through the application context, so this works regardless of this
        // activity's state.
        if (PrefsManager.getInstance(App.getAppContext()).getBoolean("key_floating_show")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the job path replaces startService, since that version limits
                // services started by apps in the background.
                JobHelper.scheduleJob("floating_job");
            } else {
                startService(new Intent(SettingsActivity.this, FloatingViewService.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PrefsManager.getInstance(App.getAppContext()).getBoolean("key_floating_show")) {
            // Stopping the floating view here keeps it hidden while the settings screen is in
            // front; onPause brings it back.
            stopService(new Intent(SettingsActivity.this, FloatingViewService.class));
        }
    }
}
