/*
 * One row of a video list. The row type is fixed in the constructor and every other field is set
 * afterwards. The adapter reads it to fill its rows and changes only visible and path when hiding
 * or unhiding, so the same object can be shown again after a redraw.
 */
package v5;

/**
 * One row of the video lists, filled by RecordedVideoListFragment.loadVideos.
 */
public class VideoAlbum {
    /**
     * Fixed for the object's life; there is no setter.
     */
    private final int type;
    private String displayName;
    private String fileId;
    private boolean visible;
    /**
     * Duration and size are ready-made text that the adapter shows as it is.
     */
    private String duration;
    private String size;
    private String path;
    private long createdDate;
    /**
     * Kept apart from createdDate, which holds the number; this is the text shown in the row.
     */
    private String createdDateText;

    public VideoAlbum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the value given to setDisplayName.
     */
    public String getFileName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDateText() {
        return createdDateText;
    }

    public void setCreatedDateText(String createdDateText) {
        this.createdDateText = createdDateText;
    }
}
