/*
 * Runs the editor's trim flow on real MP4 files built with mp4parser. writeMp4 builds a
 * five-second text-track movie, edit adds its duration to the shadow retriever and opens the
 * editor from the list row's edit button, and seconds reads back the length of a result. The save
 * tests move the seek bars, save, wait for the success toast, and check the cut's length,
 * TrimState.outputPath, that the editor finishes and that the edited copy is listed. Other cases
 * cover a file that is not an MP4, cancelling, and a video with no length.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.coremedia.iso.boxes.Container;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.VideoEditorActivity;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.WrappingTrack;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.ralnelor.recorder.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.recorder.core.VideoRecorderUtils;
import editor.TrimState;

public class TrimTest extends AppTestCase {

    /** A real mp4 of five seconds: one track with a sample every 100 ms. */
    static void writeMp4(String path) throws Exception {
        writeMp4(path, null);
    }

    /** The same, with the given 1-based sync samples, as a recording has one a second. */
    static void writeMp4(String path, long[] syncSamples) throws Exception {
        TextTrackImpl text = new TextTrackImpl();
        // Fifty cues from 0–100 ms up to 4900–5000 ms, one sample each, give five seconds with a
        // sample every 100 ms.
        for (int ms = 0; ms < 5000; ms += 100) text.getSubs().add(new TextTrackImpl.Line(ms, ms + 100, "t" + ms));
        // The wrapper changes only getSyncSamples; with a cue every 100 ms, 1-based samples 1, 11,
        // 21 sit at 0, 1000 and 2000 ms.
        Track track = syncSamples == null ? text : new WrappingTrack(text) {
            @Override
            public long[] getSyncSamples() {
                return syncSamples;
            }
        };
        Movie movie = new Movie();
        movie.addTrack(track);
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The try block closes the stream, and with it the channel, once the boxes are
            // written.
            container.writeContainer(out.getChannel());
        }
    }

    static double seconds(String path) throws Exception {
        Track track = MovieCreator.build(path).getTracks().get(0);
        // Duration is in timescale units, so dividing gives seconds: 2000 units at a timescale of
        // 1000 give 2.0.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    /** Opens the editor from the row's edit action, as a user would. */
    private static VideoEditorActivity edit(String path) throws Exception {
        // The shadow retriever has no decoder, so the 5000 ms duration the editor reads is
        // registered for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        MainActivity main = Host.start(MainActivity.class).get();
        RecyclerView list = ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycle_view_video);
        // The list gets its adapter later than the activity start, so the test waits for it before
        // reading rows.
        Host.await(() -> list.getAdapter() != null);
        Host.rows(list).get(0).findViewById(R.id.edit_btn).performClick();
        // The edit button's explicit intent is the first started intent with a component; it is
        // replayed by hand, since Robolectric records started activities without launching them.
        Intent started = Host.next(main, intent -> intent.getComponent() != null);
        return Robolectric.buildActivity(VideoEditorActivity.class, started).setup().get();
    }

    @Test
    public void savingACutWritesItAndListsItAsEdited() throws Exception {
        String path = VideoListTest.addVideo("clip");
        writeMp4(path);
        VideoEditorActivity editor = edit(path);
        ((SeekBar) editor.findViewById(R.id.end_bar)).setProgress(3000);
        ((SeekBar) editor.findViewById(R.id.start_bar)).setProgress(1000);
        // The label shows the bars' millisecond values as mm:ss.t, so 1000 and 3000 read 00:01.0
        // and 00:03.0.
        assertEquals("00:01.0 - 00:03.0", ((TextView) editor.findViewById(R.id.trim_info)).getText());
        editor.findViewById(R.id.btn_save).performClick();
        Host.await(() -> "Video edit successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The edited file takes the source name with _edited appended.
        String edited = VideoRecorderUtils.getEditedVideoPath("clip_edited");
        assertEquals(edited, TrimState.outputPath);
        // A cut from 1 s to 3 s should last about 2 s; the 0.15 s margin allows for sample
        // boundaries.
        assertEquals(2.0, seconds(edited), 0.15);
        assertTrue(editor.isFinishing());

        MainActivity main = Host.start(MainActivity.class).get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 holds the edited list; the test waits for two rows and expects the first name to
        // start with edited_.
        RecyclerView list = ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.recycle_view_video);
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(VideoListTest.names(list).get(0).startsWith("edited_"));
    }

    @Test
    public void aCutBetweenSyncSamplesStartsAtTheOneBefore() throws Exception {
        String path = VideoListTest.addVideo("clip");
        // A sync sample once a second, at 0, 1, 2, 3 and 4 s.
        writeMp4(path, new long[]{1, 11, 21, 31, 41});
        VideoEditorActivity editor = edit(path);
        ((SeekBar) editor.findViewById(R.id.end_bar)).setProgress(4000);
        ((SeekBar) editor.findViewById(R.id.start_bar)).setProgress(2500);
        editor.findViewById(R.id.btn_save).performClick();
        Host.await(() -> "Video edit successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2.0, seconds(VideoRecorderUtils.getEditedVideoPath("clip_edited")), 0.15);
    }

    @Test
    public void aFileThatIsNotAnMp4ReportsAnError() throws Exception {
        // The file holds 2048 zero bytes written by addVideo and no MP4 structure, so the save
        // must fail.
        VideoEditorActivity editor = edit(VideoListTest.addVideo("clip"));
        editor.findViewById(R.id.btn_save).performClick();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(new File(VideoRecorderUtils.getEditedVideoPath("clip_edited")).length() > 0 && !TrimState.outputPath.isEmpty());
        // After the failure the output path is the empty string.
        assertEquals("", TrimState.outputPath);
    }

    @Test
    public void cancelFinishesWithNoFile() throws Exception {
        String path = VideoListTest.addVideo("clip");
        writeMp4(path);
        VideoEditorActivity editor = edit(path);
        editor.findViewById(R.id.btn_cancel).performClick();
        assertTrue(editor.isFinishing());
        // Cancelling must not create the edited file.
        assertFalse(new File(VideoRecorderUtils.getEditedVideoPath("clip_edited")).exists());
    }

    @Test
    public void aVideoOfZeroLengthOpensNothing() throws Exception {
        MainActivity main = Host.start(MainActivity.class).get();
        // No duration is registered for this path, so the editor is refused and a toast explains
        // why.
        VideoEditorActivity.launch(main, VideoListTest.addVideo("clip"), "clip");
        assertEquals("Video length is too short", ShadowToast.getTextOfLatestToast());
        Intent started;
        // Any intents started must lack a component, which shows the editor activity was never
        // opened.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }
}
