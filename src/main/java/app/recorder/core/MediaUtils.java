/*
 * Formats recording details for display: file size, timestamps, and a duration read from the media
 * file's metadata. Both duration methods set the retriever's data source first and return a
 * fallback if that fails. Once a source is set, the retriever is released in a finally block, so
 * it can't serve a later call.
 */
package app.recorder.core;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtils {

    public static String formatSize(long bytes) {
        return formatBytes(bytes, false);
    }

    public static String formatDate(long time) {
        Date date = new Date(time);
        // hh is the 12-hour field and the pattern has no AM/PM marker, so 01:30 can mean morning
        // or afternoon. Month names follow the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm");
        return simpleDateFormat.format(date);
    }

    public static String formatDuration(String path, MediaMetadataRetriever mMARetriever) {
        try{
            mMARetriever.setDataSource(path);
        }
        catch (Exception e){
            return "?:??";
        }
        String time = "0";
        try {
            time = mMARetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
        } finally {
            try {
                mMARetriever.release();
            } catch (Exception e) {

            }
        }
        if (time == null || time.isEmpty()) {
            time = "0";
        }
        // Metadata duration is in milliseconds. For example, 3725000 ms gives 3725 s, which splits
        // into 1 hour, 2 minutes and 5 seconds and prints as 1:02:05. Under an hour the hour part
        // is left out, giving mm:ss.
        int duration = Integer.parseInt(time) / 1000;
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;
        StringBuilder stringBuilder = new StringBuilder();

        if (hours > 0) {
            stringBuilder.append(hours).append(":");
        }
        if (minutes < 10) {
            stringBuilder.append("0").append(minutes);
        } else {
            stringBuilder.append(minutes);
        }

        stringBuilder.append(":");

        if (seconds < 10) {
            stringBuilder.append("0").append(seconds);
        } else {
            stringBuilder.append(seconds);
        }
        return stringBuilder.toString();
    }

    public static int getDurationSeconds(String path, MediaMetadataRetriever mMARetriever) {
        try{
            mMARetriever.setDataSource(path);
        }
        catch (Exception e){
            return 0;
        }
        
        String time = "0";
        try {
            time = mMARetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
        } finally {
            try {
                mMARetriever.release();
            } catch (Exception e) {

            }
        }
        if (time == null || time.isEmpty()) {
            time = "0";
        }
        // Returns whole seconds, truncated, so 1999 ms gives 1.
        return Integer.parseInt(time) / 1000;
    }

    public static long getFileSize(String path) {
        File recordedVideoFile = new File(path);
        if (recordedVideoFile.exists()) {
            return recordedVideoFile.length();
        }
        return 0;
    }

    /**
     * With si false the unit is 1024. For 1536 bytes, exp is 1, the prefix is K, and 1536/1024 =
     * 1.5, giving "1.5 KB". Anything below one unit prints raw, such as "512 B".
     */
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
