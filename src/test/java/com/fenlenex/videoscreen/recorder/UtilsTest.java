/*
 * Checks the static helpers in MediaUtils and VideoRecorderUtils against fixed inputs, with
 * ShadowMediaMetadataRetriever supplying a duration or an error for each path. It also checks that
 * VideoQuery reports a database that cannot open as an InitException.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Locale;

import app.ads.PrefsManager;
import app.recorder.core.MediaUtils;
import app.recorder.core.VideoRecorderUtils;
import data.VideoQuery;
import util.InitException;

public class UtilsTest extends AppTestCase {

    @Test
    public void mediaUtilsFormatsSizesAndDurations() {
        // The expected strings use a decimal point, so the default locale is set to US first.
        Locale.setDefault(Locale.US);
        assertEquals("512 B", MediaUtils.formatSize(512));
        // Units step by 1024, so 1536 bytes are 1.5 KB.
        assertEquals("1.5 KB", MediaUtils.formatSize(1536));
        assertEquals("2.0 MB", MediaUtils.formatSize(2 * 1024 * 1024));
        ShadowMediaMetadataRetriever.addMetadata("/long.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata("/short.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "125999");
        // 3,725,000 ms is 1 h 2 min 5 s, so an hours field appears; 125,999 ms truncates to 125 s
        // and shows as 02:05 with no hours field.
        assertEquals("1:02:05", MediaUtils.formatDuration("/long.mp4", new MediaMetadataRetriever()));
        assertEquals("02:05", MediaUtils.formatDuration("/short.mp4", new MediaMetadataRetriever()));
        assertEquals(125, MediaUtils.getDurationSeconds("/short.mp4", new MediaMetadataRetriever()));
        // A path with no duration shows zero, while a retriever error gives the ?:?? placeholder
        // and zero seconds.
        assertEquals("00:00", MediaUtils.formatDuration("/none.mp4", new MediaMetadataRetriever()));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/bad.mp4"), new IllegalArgumentException());
        assertEquals("?:??", MediaUtils.formatDuration("/bad.mp4", new MediaMetadataRetriever()));
        assertEquals(0, MediaUtils.getDurationSeconds("/bad.mp4", new MediaMetadataRetriever()));
    }

    @Test
    public void recorderPathsResolutionsAndStartTimes() {
        Context app = RuntimeEnvironment.getApplication();
        String path = VideoRecorderUtils.getVideoFilePath("clip");
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath() + "/Video_Recorder_videos/clip.mp4", path);
        // Building the path also creates the folder with a .nomedia marker inside it.
        assertTrue(new File(new File(path).getParentFile(), ".nomedia").exists());
        assertTrue(VideoRecorderUtils.getEditedVideoPath("clip").endsWith("/Edited_Recorder_videos/clip.mp4"));

        // With no stored choice the resolution is 640x480.
        assertArrayEquals(new int[]{640, 480}, VideoRecorderUtils.getResolutionDimensions(app));
        String screen = VideoRecorderUtils.getScreenResolution(app);
        // The device's own screen resolution sits at index 1, and an unknown value falls back to
        // index 0.
        assertEquals(1, VideoRecorderUtils.getResolutionIndex(screen, app));
        assertEquals(0, VideoRecorderUtils.getResolutionIndex("1x1", app));
        PrefsManager.getInstance(app).putString("key_video_res", "1280x720");
        // A stored choice overrides the default.
        assertArrayEquals(new int[]{1280, 720}, VideoRecorderUtils.getResolutionDimensions(app));

        assertEquals(0, VideoRecorderUtils.getStartTimeSeconds(0));
        // Spinner position 0 gives no delay, and position 3 gives 10 seconds.
        assertEquals(10, VideoRecorderUtils.getStartTimeSeconds(3));
        assertEquals("file", VideoRecorderUtils.hideFile("/videos/nodot"));
    }

    @Test
    public void aVideoTableThatCannotOpenIsAnInitException() {
        Context app = RuntimeEnvironment.getApplication();
        // A directory at the database path makes opening it fail.
        assertTrue(app.getDatabasePath("videos.db").mkdirs());
        InitException error = assertThrows(InitException.class, () -> new VideoQuery(app).queryVideos(0, 5, false));
        assertTrue(error.getMessage(), error.getMessage().startsWith("Exception while initializing db: "));
    }
}
