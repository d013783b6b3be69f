/*
 * The helper for version 1 of videos.db, whose only table is created in onCreate. open turns an
 * SQLiteException into InitException. write runs one change and then closes the helper, even if
 * the change throws. queryVideos hands back a cursor on the still-open database.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.function.Consumer;

import util.InitException;

/**
 * The table of recorded and edited videos. Rows with visibility 1 are shown; others are hidden.
 * A write closes the database after it; a query leaves it open for its cursor.
 */
public class VideoQuery extends SQLiteOpenHelper {
    private static final String TABLE = "videos";
    /**
     * edited is not in this list, so cursors from queryVideos never carry it.
     */
    private static final String[] COLUMNS = {"file_id", "file_name", "file_path", "cre_date", "visibility"};

    public VideoQuery(Context context) {
        super(context, "videos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE videos (file_id TEXT PRIMARY KEY, file_name TEXT, file_path TEXT, "
                + "cre_date INTEGER, visibility INTEGER, edited INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase open() {
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            throw new InitException("db", e);
        }
    }

    private void write(Consumer<SQLiteDatabase> change) {
        try {
            change.accept(open());
        } finally {
            close();
        }
    }

    /**
     * Newest first, limit rows from start; hidden rows only when showHidden.
     */
    public Cursor queryVideos(int start, int limit, boolean showHidden) {
        // The limit string takes the form offset,count, so 20 and 10 skip 20 rows and return 10.
        // When showHidden is true there is no filter, so visible and hidden rows both come back.
        return open().query(TABLE, COLUMNS, showHidden ? null : "visibility = ?",
                showHidden ? null : new String[]{"1"}, null, null, "cre_date DESC", start + "," + limit);
    }

    public void insert(VideoItem video) {
        ContentValues values = new ContentValues();
        // file_id is the key, so inserting an existing id fails and SQLiteDatabase.insert returns
        // -1.
        values.put("file_id", String.valueOf(video.getId()));
        values.put("file_name", video.getName());
        values.put("file_path", video.getPath());
        // cre_date is the insert time, not the item's id, and it sets the newest-first order.
        values.put("cre_date", System.currentTimeMillis());
        values.put("visibility", 1);
        values.put("edited", video.isEdited() ? 1 : 0);
        write(db -> db.insert(TABLE, null, values));
    }

    public void delete(String fileId) {
        write(db -> db.delete(TABLE, "file_id = ?", new String[]{fileId}));
    }

    /**
     * The new path and the flag are written in one update; an unknown fileId changes no row.
     */
    public void updateVisibility(String fileId, String path, boolean visible) {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        values.put("visibility", visible ? 1 : 0);
        write(db -> db.update(TABLE, values, "file_id = ?", new String[]{fileId}));
    }
}
