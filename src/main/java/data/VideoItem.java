/*
 * A holder of one video's id, name, path and edited flag. VideoQuery.insert writes it as a single
 * row, with the id stored as text in file_id.
 */
package data;

/**
 * A video to store through VideoQuery.insert.
 */
public class VideoItem {
    private long id;
    private String name;
    private String path;
    /**
     * Stored as 1 or 0 in the edited column.
     */
    private boolean edited;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
