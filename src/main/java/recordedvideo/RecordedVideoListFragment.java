/*
 * Shows recorded videos in pages of five, with a record button that starts or stops screen
 * recording. Each page load runs on its own thread. loadVideos reads rows through VideoQuery and
 * posts each new VideoAlbum to the UI thread. notifyAdapter then posts a sort and an adapter
 * update that run after those adds. Recording state is read from the running service when the view
 * is created or shown, and from BroadcastDispatcher events 4 and 5. Starting a recording first
 * needs RECORD_AUDIO, then the screen-capture consent screen, whose result is broadcast to
 * RecordingBroadcastReceiver.
 */
package recordedvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenlenex.videoscreen.recorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.fenlenex.videoscreen.recorder.service.ScreenRecorderService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;
import com.fenlenex.videoscreen.recorder.view.activity.AllVideoListActivity;
import com.fenlenex.videoscreen.recorder.view.activity.VideoViewActivity;
import com.fenlenex.videoscreen.recorder.view.customview.WelcomeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import data.VideoQuery;
import androidx.core.app.ActivityCompat;
import v5.VideoAlbum;
import app.recorder.core.BroadcastDispatcher;
import app.recorder.core.DebugLog;
import app.recorder.core.MediaUtils;
import app.recorder.core.RecordingNotification;
import app.recorder.core.VideoRecorderUtils;
import x5.VideoAlbumAdapter;

public class RecordedVideoListFragment extends Fragment implements View.OnClickListener, BroadcastDispatcher.EventListener {
    /**
     * Set in startScreenCapture, or in onActivityResult if it is still null.
     */
    MediaProjectionManager projectionManager;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected Activity activity;
    private ImageView recordButton;
    /**
     * Decides whether a click on the record button or the tips stops or starts recording. It is
     * also handed to the adapter.
     */
    private boolean recording = false;
    /**
     * Written only on the UI thread, and read from load threads through copies in isAlreadyAdded.
     * notifyAdapter sorts it in place on every update.
     */
    protected ArrayList<VideoAlbum> videoList = new ArrayList<>();
    /**
     * Last positive scroll delta, or -1 after a page load has been triggered. The -1 means another
     * downward scroll is needed before the next load.
     */
    protected int lastDy;
    protected WelcomeView welcomeView;
    protected TextView moreButton;
    /**
     * True until the first onViewCreated. It keeps visibility hints that arrive earlier from
     * loading.
     */
    protected boolean firstLoad = true;
    protected VideoQuery videoQuery;
    /**
     * Passed to every query and to the adapter when it is created.
     */
    protected boolean showHidden = false;

    /**
     * Runs on the thread started by loadPage. New rows are appended to videoList on the UI thread,
     * ahead of the update that notifyAdapter posts after this. Rows already listed, and rows whose
     * file size is 0 or could not be read, are skipped. Exceptions are logged and the cursor is
     * always closed.
     */
    @SuppressLint("Range")
    private void loadVideos(int startLimit, int pageSize) {
        Cursor cursor = null;
        try {
            // If the query throws, the catch below logs the error and notifyAdapter still runs.
            cursor = videoQuery.queryVideos(startLimit, pageSize, showHidden);
            // A null or empty cursor adds nothing, and the list is left as it was.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String fileID = cursor.getString(cursor.getColumnIndex("file_id"));
                    String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                    // Checked first on this thread to avoid the file-size and metadata work for
                    // rows already shown.
                    if (!isAlreadyAdded(fileID)) {
                        String path = cursor.getString(cursor.getColumnIndex("file_path"));
                        long creationDate = cursor.getLong(cursor.getColumnIndex("cre_date"));
                        long size = 0;
                        try {
                            size = MediaUtils.getFileSize(path);
                        } catch (Exception e) {
                            // size stays 0 and the entry is skipped
                        }

                        // Only the value 1 counts as visible. Any other value gives false.
                        boolean visibility = cursor.getInt(cursor.getColumnIndex("visibility")) == 1;
                        DebugLog.log("RecordedVideoListFragment", "getVideoListFromDirectory>>size:" + size + ":visibility:" + visibility);
                        // Example: a file of 0 bytes, or one whose size lookup threw, keeps size 0
                        // and is never shown.
                        if (size > 0) {
                            VideoAlbum video = new VideoAlbum(1);
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            // A null or empty file name falls back to the file id.
                            video.setDisplayName(TextUtils.isEmpty(fileName) ? fileID : fileName);
                            video.setFileId(fileID);
                            video.setVisible(visibility);
                            // A new retriever is created for each row and passed to
                            // formatDuration.
                            video.setDuration(MediaUtils.formatDuration(path, retriever));
                            video.setSize(MediaUtils.formatSize(size));
                            video.setPath(path);
                            video.setCreatedDate(creationDate);
                            video.setCreatedDateText(MediaUtils.formatDate(creationDate));
                            DebugLog.log("RecordedVideoListFragment", "VideoAlbum:" + video.toString());
                            // Only the UI thread changes the list. It checks again, because an
                            // overlapping load may have listed the row meanwhile.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAlreadyAdded(fileID)) videoList.add(video);
                                }
                            });
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Linear scan over the whole list, run on the load thread for every cursor row and again on the
     * UI thread before a row is added. It scans a copy, because the UI thread may change the list
     * while the load thread scans.
     */
    private boolean isAlreadyAdded(String id) {
        for (VideoAlbum video : videoList.toArray(new VideoAlbum[0])) {
            DebugLog.log("RecordedVideoListFragment","isExist>>>" + video.getFileName() + ": id:" + id);
            // Ids are compared ignoring case. Listed entries with a null id never match.
            if (video.getFileId() != null && video.getFileId().equalsIgnoreCase(id)) {
                DebugLog.log("RecordedVideoListFragment", "isExist>>>return");
                return true;
            }
        }
        return false;
    }

    /**
     * Each call starts a separate thread, so a swipe, an event and paging can load at the same
     * time. The UI-thread check in loadVideos keeps duplicates out, and notifyAdapter's sort
     * restores the order.
     */
    private void loadPage(int startLimit, int pageSize) {

        new Thread() {
            @Override
            public void run() {
                DebugLog.log("RecordedVideoListFragment","loadVideoList>>startLimit:" + startLimit + ":pageSize:" + pageSize);
                loadVideos(startLimit, pageSize);
                // Runs after every add has been posted. Its own post queues behind them, so the
                // list is complete when the update runs.
                notifyAdapter();

            }
        }.start();
    }

    private VideoAlbumAdapter adapter;

    private void notifyAdapter() {
        // Before onAttach there is no activity, and the update is dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("RecordedVideoListFragment","notifyAdapter>>>>" + "size:" + videoList.size());
                    // An empty list leaves the recycler and the adapter untouched, and only the
                    // tips are updated.
                    if (videoList.size() > 0) {
                        // Sorts by type ascending, then by creation date newest first. Example:
                        // two items of the same type dated 200 and 100 end up as 200, then 100.
                        Collections.sort(videoList, new Comparator<VideoAlbum>() {
                            @Override
                            public int compare(VideoAlbum lhs, VideoAlbum rhs) {

                                if (rhs.getType() < lhs.getType())
                                    return 1;
                                else if (rhs.getType() > lhs.getType())
                                    return -1;
                                else {
                                    if (lhs.getCreatedDate() < rhs.getCreatedDate())
                                        return 1;
                                    else if (lhs.getCreatedDate() > rhs.getCreatedDate())
                                        return -1;
                                    else
                                        return 0;
                                }
                            }
                        });

                        recyclerView.setVisibility(View.VISIBLE);

                        // The adapter is created on the first non-empty update. Later updates pass
                        // in the recording flag and the list, and redraw every row.
                        if (adapter == null) {
                            adapter = new VideoAlbumAdapter(activity, new VideoAlbumAdapter.VideoItemListener() {
                                @Override
                                public void onVideoClick(String videoPath) {
                                    openVideo(videoPath);
                                }

                                @Override
                                public void onStopRecording() {
                                    stopRecording();
                                }

                                @Override
                                public void onActionClick() {
                                }
                            }, recording, showHidden);
                            adapter.setItems(videoList);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setRecording(recording);
                            adapter.setItems(videoList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    updateTipAndMore();
                }
            });
        }
    }

    private void openVideo(String videoPath) {
        // Opens the player with the path under video_path and is_auto_start set to true.
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("is_auto_start", true);
        activity.startActivity(intent);
    }

    /**
     * Forwards the consent result code and data to the receiver with the start action, then backs
     * out of the current screen.
     */
    private void sendScreenCaptureResult(int resultCode, Intent data) {
        Intent intent = new Intent(App.getAppContext(), RecordingBroadcastReceiver.class);
        intent.setAction(RecordingNotification.actionStart);
        intent.putExtra("RESULT_CODE", resultCode);
        intent.putExtra("DATA", data);
        activity.sendBroadcast(intent);
        activity.onBackPressed();
    }

    private void updateRecordButton(boolean recording) {
        // The flag is stored even when the button cannot be updated.
        this.recording = recording;
        try {
            if (recording) {
                recordButton.setImageResource(R.drawable.stop_rec);
            } else {
                recordButton.setImageResource(R.drawable.start_rec);
            }
        } catch (Exception e) {
            // the button may not exist yet when called before the view is created
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.log("RecordedVideoListFragment","isVisibleToUser:" + isVisibleToUser);
        // The hints before the first onViewCreated are skipped, since onViewCreated does the first
        // load. Exceptions from refresh are ignored.
        if (isVisibleToUser && !firstLoad) {
            // Re-reads the service state, because recording may have started or stopped while the
            // screen was hidden.
            recording = VideoRecorderUtils.isServiceRunning(ScreenRecorderService.class);
            updateRecordButton(recording);

            try {
                refresh();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 10 is the request code that startScreenCapture uses for RECORD_AUDIO. When it is
            // granted, the capture flow continues.
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScreenCapture();
                } else {
                    // When the permission is denied, an indefinite snackbar offers to open this
                    // app's settings screen.
                    Snackbar.make(
                            activity.findViewById(android.R.id.content),
                            getString(R.string.permission),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(
                                    getString(R.string.enable),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Build intent that displays the App settings screen.
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    })
                            .show();
                }
                return;
            case 11:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reloads when the permission with code 11 is granted. A denial does nothing.
                    refresh();
                }
                return;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt every time the view is created, before any load can run.
        videoQuery = new VideoQuery(activity);
        // Only the first view creation loads here. Later reloads come through setUserVisibleHint.
        if (firstLoad) {
            refresh();
        }
        // Cleared after the first view creation, so a view recreated later does not reload here,
        // and visibility hints take over.
        firstLoad = false;
        recording = VideoRecorderUtils.isServiceRunning(ScreenRecorderService.class);
        updateRecordButton(recording);
        updateTipAndMore();
    }

    /**
     * Run when the view is created and again when a load has reached the list. The more button is
     * shown only with two or more videos. The subclasses have no tip and no more button.
     */
    private void updateTipAndMore() {
        if (welcomeView == null) {
            return;
        }
        // An empty list shows the welcome view and hides more. Exactly one video hides the welcome
        // view and leaves more as it was.
        if (videoList.size() == 0) {
            welcomeView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        } else {
            welcomeView.setVisibility(View.GONE);
            if (videoList.size() > 1) {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refresh() {
        // Loads the first five rows. Rows already listed are skipped, so a refresh only adds new
        // files and never removes entries.
        loadPage(0, 5);
    }

    protected void loadNextPage() {
        // The offset comes from the last visible position, not the list size. Example: if the last
        // visible index is 4, loadPage(5, 5) runs.
        int previousCount = layoutManager.findLastVisibleItemPosition() + 1;
        loadPage(previousCount, 5);
    }

    public void startScreenCapture() {
        // Without RECORD_AUDIO, the capture waits for the permission result with code 10.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[] {Manifest.permission.RECORD_AUDIO},
                    10);
        } else {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The consent result comes back to onActivityResult with code 1001.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1001);
        }
    }

    public void stopRecording() {
        Intent intent = new Intent(App.getAppContext(), RecordingBroadcastReceiver.class);
        // Asks the receiver to stop through the stop action. Unlike startScreenCapture, no
        // permission is checked.
        intent.setAction(RecordingNotification.actionStop);
        activity.sendBroadcast(intent);
        // The button is not updated here. It changes when onEvent receives state 5.
        VideoRecorderUtils.notifyRecordingStopped();
    }

    @Override
    public void onEvent(int state) {
        switch (state) {
            case 4:
                updateRecordButton(true);
                refresh();
                break;
            case 5:
                updateRecordButton(false);
                refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1001) {
            // Any result other than RESULT_OK shows a toast, and nothing is sent.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(activity, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
                return;
            }

            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            sendScreenCaptureResult(resultCode, data);
        } else {
            DebugLog.log("RecordedVideoListFragment","Unknown request code: " + requestCode);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Both attach overloads store the activity. The Context overload casts it, so the host
        // must be an Activity.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The record button and the welcome tips share the same toggle, based on the recording
        // field.
        if (id == R.id.recorded_btn || id == R.id.welcome_tips) {
            if (recording) {
                stopRecording();
            } else {
                startScreenCapture();
            }
        } else if (id == R.id.more_btn) {
            // Opens the full list screen.
            startActivity(new Intent(activity, AllVideoListActivity.class));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recorded_fragment, container, false);
        welcomeView = view.findViewById(R.id.welcome_tips);
        welcomeView.setOnClickListener(this);
        // The welcome view keeps a reference to this fragment.
        welcomeView.setRecordedVideoListFragment(this);
        moreButton = view.findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycle_view_video);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recordButton = view.findViewById(R.id.recorded_btn);
        recordButton.setOnClickListener(this);
        // Added each time the view is created. The matching removeListener call is in onDestroyView.
        BroadcastDispatcher.getInstance().addListener(this);

        // Same end-of-list paging as in the subclasses: a downward scroll that ends with the last
        // adapter row visible loads the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if(recyclerView.getAdapter() == null) {
                    return;
                }
                boolean isLastItem = layoutManager.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1;

                if (isLastItem) {
                    if (lastDy > 0) {
                        lastDy = -1;
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    lastDy = dy;
                }
            }
        });

        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This method will be called when the user refreshes the RecyclerView
                refresh();
                // Hides the spinner right away, because the reload runs on a background thread.
                refreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Matches the addListener call in onCreateView, so events do not reach a fragment whose
        // view is gone.
        BroadcastDispatcher.getInstance().removeListener(this);
        super.onDestroyView();
    }
}
