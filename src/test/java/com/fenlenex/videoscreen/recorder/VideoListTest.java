/*
 * Exercises the recorded and edited lists in MainActivity and AllVideoListActivity against rows
 * inserted through VideoQuery. addVideo writes a 2048-byte file and a table row, then sleeps so
 * each later row sorts newer; page finds the list on a pager page and names reads the visible
 * rows. The tests cover newest-first paging five at a time, hiding and unhiding, share and delete,
 * the all-videos screen, two quick refresh events, and the empty state. TrimTest reuses addVideo
 * and names.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.AllVideoListActivity;
import com.ralnelor.recorder.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.recorder.core.VideoRecorderUtils;
import data.VideoItem;
import recordedvideo.RecordedVideoListFragment;
import data.VideoQuery;

public class VideoListTest extends AppTestCase {

    /** Stores a video whose file is real and not empty, dated after the ones before it. */
    static String addVideo(String name) throws Exception {
        // Opening the stream needs the folder, which getVideoFilePath creates, as UtilsTest
        // checks.
        String path = VideoRecorderUtils.getVideoFilePath(name);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        VideoItem video = new VideoItem();
        // nanoTime gives each row its own id within a run.
        video.setId(System.nanoTime());
        video.setName(name);
        video.setPath(path);
        new VideoQuery(RuntimeEnvironment.getApplication()).insert(video);
        // A short sleep keeps the stored times apart, so ordering newest first is strict.
        Thread.sleep(3);
        return path;
    }

    static int rowCount(android.content.Context context, boolean showHidden) {
        VideoQuery query = new VideoQuery(context);
        // Counts up to 100 rows from offset 0; the cursor closes through try-with-resources and
        // the query in finally, even if counting throws.
        try (android.database.Cursor rows = query.queryVideos(0, 100, showHidden)) {
            return rows.getCount();
        } finally {
            query.close();
        }
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : Host.rows(list)) names.add(((TextView) row.findViewById(R.id.video_name)).getText().toString());
        return names;
    }

    private static RecyclerView page(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 0 holds the recorded list and page 1 the edited one, each inside the pager's child
        // at that index.
        return pager.getChildAt(page).findViewById(R.id.recycle_view_video);
    }

    @Test
    public void pagesNewestFirstFiveAtATimeAndScrollingLoadsTheRest() throws Exception {
        for (int i = 1; i <= 7; i++) addVideo("clip" + i);
        MainActivity activity = Host.start(MainActivity.class).get();
        RecyclerView list = page(activity, 0);
        Host.await(() -> list.getAdapter() != null);
        // The first load shows five rows, newest first.
        assertEquals(List.of("clip7", "clip6", "clip5", "clip4", "clip3"), names(list));
        // Scrolling well past the end loads the remaining two.
        list.smoothScrollBy(0, 10000);
        Host.await(() -> list.getAdapter().getItemCount() == 7);
        assertEquals(List.of("clip7", "clip6", "clip5", "clip4", "clip3", "clip2", "clip1"), names(list));
    }

    @Test
    public void hiddenRowShowsOnlyInTheEditedTabAndUnhideRenamesItBack() throws Exception {
        String path = addVideo("clip");
        MainActivity activity = Host.start(MainActivity.class).get();
        RecyclerView recorded = page(activity, 0);
        Host.await(() -> recorded.getAdapter() != null);
        // Hiding renames the file from .mp4 to .nomedia and drops the row from the recorded tab.
        Host.rows(recorded).get(0).findViewById(R.id.hide_btn).performClick();
        String hidden = path.replace(".mp4", ".nomedia");
        assertTrue(new File(hidden).exists());
        assertFalse(new File(path).exists());
        assertEquals(0, recorded.getAdapter().getItemCount());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView edited = page(activity, 1);
        Host.await(() -> edited.getAdapter() != null);
        View row = Host.rows(edited).get(0);
        // The hidden row appears in the edited tab with its button reading Unhide.
        assertEquals("Unhide", ((TextView) row.findViewById(R.id.hide_btn)).getText());
        row.findViewById(R.id.hide_btn).performClick();
        assertTrue(new File(path).exists());
        assertFalse(new File(hidden).exists());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Back on the first tab the row shows again.
        Host.await(() -> recorded.getAdapter().getItemCount() == 1);
    }

    @Test
    public void shareScansTheFileAndDeleteThroughTheDialogRemovesFileAndRow() throws Exception {
        String path = addVideo("clip");
        addVideo("other");
        MainActivity activity = Host.start(MainActivity.class).get();
        RecyclerView list = page(activity, 0);
        Host.await(() -> list.getAdapter() != null);
        // The share sheet opens once the media scanner has seen the file; Robolectric's scanner keeps the path.
        Host.rows(list).get(1).findViewById(R.id.share_btn).performClick();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        Host.rows(list).get(1).findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this video?", ((TextView) dialog.findViewById(R.id.title)).getText());
        // Confirming removes the file, the list row and the table entry.
        dialog.findViewById(R.id.right_btn).performClick();
        assertFalse(new File(path).exists());
        assertEquals(List.of("other"), names(list));
        // Counting with hidden rows included shows the entry left the table rather than just being
        // hidden.
        assertEquals(1, rowCount(activity, true));
    }

    @Test
    public void moreOpensAllVideosListingTheRows() throws Exception {
        addVideo("clip1");
        addVideo("clip2");
        MainActivity activity = Host.start(MainActivity.class).get();
        Host.await(() -> page(activity, 0).getAdapter() != null);
        View more = activity.findViewById(R.id.more_btn);
        // With rows present the welcome tip hides and the more button shows.
        assertEquals(View.GONE, activity.findViewById(R.id.welcome_tips).getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        Host.tap(more);
        Intent started = Host.next(activity, intent -> intent.getComponent() != null);
        // The intent is replayed by hand to build the all-videos screen, which lists both rows
        // newest first.
        AllVideoListActivity all = Robolectric.buildActivity(AllVideoListActivity.class, started).setup().get();
        RecyclerView list = all.findViewById(R.id.recycle_view_video);
        Host.await(() -> list.getAdapter() != null);
        assertEquals(List.of("clip2", "clip1"), names(list));
    }

    @Test
    public void aStartAndStopInQuickSuccessionListEachNewVideoOnce() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        RecordedVideoListFragment fragment = (RecordedVideoListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> shown.getClass() == RecordedVideoListFragment.class).findFirst().get();
        for (int i = 1; i <= 5; i++) addVideo("clip" + i);
        // Threads alive before the events are recorded, so only threads started after this point
        // are joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        fragment.onEvent(4);
        // Two events in quick succession can start overlapping loads; the list must still hold
        // each of the five videos once.
        fragment.onEvent(5);
        for (Thread loader : Thread.getAllStackTraces().keySet()) if (!running.contains(loader)) loader.join();
        // Idling lets results posted back to the main thread reach the adapter.
        Host.idle();
        assertEquals(List.of("clip5", "clip4", "clip3", "clip2", "clip1"), names(page(activity, 0)));
    }

    @Test
    public void emptyTableShowsTheWelcomeTip() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        // With no rows the welcome tip shows and the more button hides.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_tips).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more_btn).getVisibility());
    }
}
