/*
 * The adapter draws rows over a list of VideoAlbum that the caller owns. While recording is true,
 * a stop row sits at position 0 and every video row moves down by one. Each video row's share,
 * edit, delete and hide buttons call onActionClick first. Delete and hide also update VideoQuery
 * and the shared list, then redraw the whole list.
 */
package x5;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.VideoEditorActivity;

import java.util.List;

import app.recorder.core.DialogHelper;
import app.recorder.core.VideoRecorderUtils;
import data.VideoQuery;
import v5.VideoAlbum;

/**
 * Rows of a video list. While recording, the first row stops the recording when tapped.
 */
public class VideoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface VideoItemListener {
        void onVideoClick(String videoPath);

        void onStopRecording();

        void onActionClick();
    }

    private final Activity activity;
    private final VideoItemListener listener;
    /**
     * Whether a video that was just hidden stays in this list.
     */
    private final boolean showHidden;
    /**
     * setRecording changes the row count and positions without notifying; the caller must refresh
     * the view.
     */
    private boolean recording;
    private List<VideoAlbum> items;

    public VideoAlbumAdapter(Activity activity, VideoItemListener listener, boolean recording, boolean showHidden) {
        this.activity = activity;
        this.listener = listener;
        this.recording = recording;
        this.showHidden = showHidden;
    }

    /**
     * Keeps the caller's list, so a row that the actions remove leaves that list too.
     */
    public void setItems(List<VideoAlbum> items) {
        this.items = items;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    private int offset() {
        return recording ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the stop row and 1 is a video row; onCreateViewHolder picks the layout by
        // this.
        return position < offset() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // setItems must run before the view asks for rows. Five videos while recording give six
        // rows.
        return items.size() + offset();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.stop_recording_item : R.layout.video_item;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // view.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        // The stop row shows no data and only forwards a tap.
        if (position < offset()) {
            row.setOnClickListener(v -> listener.onStopRecording());
            return;
        }
        // Removing the offset maps rows to videos: while recording, position 1 is item 0.
        final VideoAlbum video = items.get(position - offset());
        VideoRecorderUtils.displayVideoThumbnail(video.getPath(), row.findViewById(R.id.video_thumb));
        ((TextView) row.findViewById(R.id.video_name)).setText(video.getFileName());
        ((TextView) row.findViewById(R.id.video_duration)).setText(video.getDuration());
        ((TextView) row.findViewById(R.id.video_size)).setText(video.getSize());
        ((TextView) row.findViewById(R.id.video_date)).setText(video.getCreatedDateText());
        ((Button) row.findViewById(R.id.hide_btn)).setText(video.isVisible() ? R.string.hide : R.string.unhide);
        row.setOnClickListener(v -> listener.onVideoClick(video.getPath()));
        row.findViewById(R.id.share_btn).setOnClickListener(v -> {
            listener.onActionClick();
            VideoRecorderUtils.shareVideo(video.getPath(), activity);
        });
        row.findViewById(R.id.edit_btn).setOnClickListener(v -> {
            listener.onActionClick();
            VideoEditorActivity.launch(activity, video.getPath(), video.getFileName());
        });
        row.findViewById(R.id.delete_btn).setOnClickListener(v -> {
            listener.onActionClick();
            // Only after the file is deleted does the row leave the database and the shared list;
            // if deletion fails, a toast is shown and both stay as they were.
            DialogHelper.showDeleteConfirmDialog(activity, video.getPath(), new DialogHelper.DeleteCallback() {
                @Override
                public void onDeleted(String filePath) {
                    new VideoQuery(activity).delete(video.getFileId());
                    items.remove(video);
                    notifyDataSetChanged();
                }

                @Override
                public void onDeleteFailed() {
                    Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
            });
        });
        row.findViewById(R.id.hide_btn).setOnClickListener(v -> {
            listener.onActionClick();
            // hideFile and unhideFile return the file's new path, which is stored on the item and
            // in the database together.
            boolean visible = !video.isVisible();
            video.setPath(visible ? VideoRecorderUtils.unhideFile(video.getPath()) : VideoRecorderUtils.hideFile(video.getPath()));
            video.setVisible(visible);
            new VideoQuery(activity).updateVisibility(video.getFileId(), video.getPath(), visible);
            // In a list that shows only visible rows, a hidden video is removed; in a showHidden
            // list it stays, with its label flipped.
            if (!visible && !showHidden) {
                items.remove(video);
            }
            // The whole list is redrawn because a removal shifts the positions of all later rows.
            notifyDataSetChanged();
        });
    }
}
