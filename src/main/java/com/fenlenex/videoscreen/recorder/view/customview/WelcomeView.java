package com.fenlenex.videoscreen.recorder.view.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import recordedvideo.RecordedVideoListFragment;

/**
 * The tip that the recorded list shows while it is empty; a tap on it starts a recording through
 * the fragment that holds it.
 */
public class WelcomeView extends AppCompatTextView {
    private RecordedVideoListFragment recordedVideoListFragment;

    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordedVideoListFragment(RecordedVideoListFragment recordedVideoListFragment) {
        this.recordedVideoListFragment = recordedVideoListFragment;
    }
}
