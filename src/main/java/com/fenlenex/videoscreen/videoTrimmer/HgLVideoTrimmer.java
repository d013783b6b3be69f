/*
 * The trimmer plays a video and keeps a start and an end bar in milliseconds, never more than
 * maxDuration apart. setMaxDuration sets the bars to 0 to maxDuration, and a prepared video then
 * rescales them to its length. trim reads the bars, pauses playback, reports onTrimStarted, and
 * then on one worker thread parses the file, moves the cut back to a sync sample, crops each track
 * and writes destinationPath. onTrimResult and onError are called from that worker thread, not the
 * main thread.
 */
package com.fenlenex.videoscreen.videoTrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import editor.TrimState;
import trimmer.OnHgLVideoListener;
import trimmer.OnTrimVideoListener;

/**
 * Plays a video and cuts the part between the start and end bars, at most the maximum duration
 * long, into the destination path. The cut runs off the main thread and reports from there.
 */
public class HgLVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView infoText;
    /**
     * With a single thread, trims run one at a time, in the order they were started.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OnTrimVideoListener trimListener;
    private OnHgLVideoListener videoListener;
    private String destinationPath;
    private Uri videoUri;
    /**
     * In milliseconds, and 0 until setMaxDuration is called. With 0, each move of one bar pulls
     * the other bar onto it.
     */
    private int maxDuration;

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);
        videoView = findViewById(R.id.video_loader);
        startBar = findViewById(R.id.start_bar);
        endBar = findViewById(R.id.end_bar);
        infoText = findViewById(R.id.trim_info);
        SeekBar.OnSeekBarChangeListener keepRange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The other bar follows, so the start stays before the end and no more than the
                // maximum duration apart.
                if (bar == startBar) {
                    // With maxDuration 10000 and the end at 15000, moving the start to 2000 gives
                    // min(15000, 12000) = 12000, so the end moves to 12000. Moving the start to
                    // 20000 pulls the end up to 20000. The end bar's own callback then finds the
                    // start already in range and leaves it.
                    endBar.setProgress(Math.max(progress, Math.min(endBar.getProgress(), progress + maxDuration)));
                } else {
                    // Mirror of the start case. Moving the end below the start pulls the start
                    // down to it, and moving the end more than maxDuration past the start drags
                    // the start to end minus maxDuration.
                    startBar.setProgress(Math.min(progress, Math.max(startBar.getProgress(), progress - maxDuration)));
                }
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        startBar.setOnSeekBarChangeListener(keepRange);
        endBar.setOnSeekBarChangeListener(keepRange);
        // trimListener must be set before either button is tapped.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> trimListener.onTrimCancelled());
        findViewById(R.id.btn_save).setOnClickListener(v -> trim());
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        // This runs before the video is known, so the bars span exactly maxDuration until
        // onPrepared rescales them.
        setDuration(maxDuration);
    }

    /**
     * A 60000 ms video with a maxDuration of 10000 gives bars 0 to 60000, with the start at 0 and
     * the end at 10000. Setting the start to 0 can fire the range listener before the end is set
     * here.
     */
    private void setDuration(int duration) {
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(Math.min(duration, maxDuration));
        showTimes();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.trimListener = listener;
    }

    public void setOnHgLVideoListener(OnHgLVideoListener listener) {
        this.videoListener = listener;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        // The player reports its duration in milliseconds, the same unit as the bars. Playback
        // starts before onVideoPrepared is called.
        videoView.setOnPreparedListener(player -> {
            setDuration(player.getDuration());
            videoView.start();
            if (videoListener != null) videoListener.onVideoPrepared();
        });
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showTimes() {
        infoText.setText(time(startBar.getProgress()) + " - " + time(endBar.getProgress()));
    }

    private static String time(int millis) {
        // 75400 ms is formatted as 01:15.4: 1 minute, 75 % 60 = 15 seconds, and 754 % 10 = 4
        // tenths.
        return String.format(java.util.Locale.US, "%02d:%02d.%d", millis / 60000, millis / 1000 % 60, millis / 100 % 10);
    }

    private void trim() {
        // Bar positions become seconds so they can be compared with sample durations divided by
        // the timescale.
        final double start = startBar.getProgress() / 1000.0;
        final double end = endBar.getProgress() / 1000.0;
        videoView.pause();
        trimListener.onTrimStarted();
        worker.execute(() -> {
            try {
                // The URI's path is opened as a file path.
                Movie movie = MovieCreator.build(videoUri.getPath());
                List<Track> tracks = movie.getTracks();
                // The movie's track list is emptied, and the loop below adds back a cropped copy
                // of each original track.
                movie.setTracks(new java.util.ArrayList<Track>());
                // A cut that starts between sync samples can't be read back: every track starts
                // at the sync sample before the start bar.
                double from = start;
                // from takes the earliest of the tracks' sync times. For video syncs at 0 s and 2
                // s, a start of 3.5 gives 2.0; an audio track with no sync list gives 3.5; the
                // minimum is 2.0.
                for (Track track : tracks) {
                    from = Math.min(from, syncTimeAtOrBefore(track, start));
                }
                for (Track track : tracks) {
                    // Every track is cut with the same from and end times, so the tracks stay
                    // aligned.
                    movie.addTrack(new CroppedTrack(track, sampleAt(track, from), sampleAt(track, end)));
                }
                Container out = new DefaultMp4Builder().build(movie);
                // try-with-resources closes the file even when writing fails.
                try (FileOutputStream stream = new FileOutputStream(destinationPath)) {
                    out.writeContainer(stream.getChannel());
                }
                // The path is stored before the callback, so the listener can read
                // TrimState.outputPath inside onTrimResult.
                TrimState.outputPath = destinationPath;
                trimListener.onTrimResult(Uri.parse(destinationPath));
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null".
                trimListener.onError(String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * The first sample that starts at or after the given time, or the sample count past the end.
     */
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        int sample = 0;
        // With a timescale of 1000 and samples of 500 each, 1.2 s goes 0 → 0.5 → 1.0 → 1.5 and
        // returns index 3, the sample that starts at 1.5.
        while (sample < durations.length && time < seconds) {
            time += durations[sample++] / timescale;
        }
        return sample;
    }

    /**
     * The time of the last sync sample that starts at or before the given time, summed as
     * sampleAt sums it. A track without sync samples, where every sample is one, gives the time.
     */
    private static double syncTimeAtOrBefore(Track track, double seconds) {
        long[] sync = track.getSyncSamples();
        if (sync == null || sync.length == 0) {
            return seconds;
        }
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        double syncTime = 0;
        // Samples are walked while their start time is at or before seconds. With 500 ms samples
        // and syncs {1, 5}, 3.5 s gives 2.0, the start of sample index 4.
        for (int sample = 0, next = 0; sample < durations.length && time <= seconds; sample++) {
            // Sync sample numbers count from 1.
            if (next < sync.length && sync[next] == sample + 1) {
                // syncTime is the start time of this sample; the time is added after the check.
                syncTime = time;
                next++;
            }
            time += durations[sample] / timescale;
        }
        return syncTime;
    }

    public void destroy() {
        videoView.stopPlayback();
        // shutdownNow interrupts a running trim and drops any queued trim; the executor refuses
        // any trim started later.
        worker.shutdownNow();
    }
}
