/*
 * The screen reuses the settings_activity layout and puts EditRecordedFragment into frame_layout
 * under the tag "all_videos"; the back button finishes it.
 */
package com.fenlenex.videoscreen.recorder.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlenex.videoscreen.recorder.videocall.R;

import recordedvideo.EditRecordedFragment;

/**
 * All recorded videos, opened from the list's More button.
 */
public class AllVideoListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout, new EditRecordedFragment(), "all_videos").commit();
        }
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
