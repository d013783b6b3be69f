/*
 * Static helpers for a video recorder: picking and creating folders for recordings, reading
 * resolution and start-time settings, and hiding or unhiding files by renaming them between .mp4
 * and .nomedia. They also load thumbnails through Glide, check network and service state, and
 * launch share, store and rating screens. Both path builders choose between the app's external and
 * internal files directories using the "key_sdcard" preference and hasEnoughMemory. The resolution
 * helpers share the "WxH" string format with "640x480" as the fallback, so getResolutionDimensions
 * and getResolutionIndex depend on strings produced by getScreenResolution or stored under
 * "key_video_res".
 */
package app.recorder.core;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.ads.PrefsManager;

import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class VideoRecorderUtils {
    public static boolean enabled = false;

    /**
     * Returns true as soon as the scan broadcast is sent, not when scanning finishes; it returns
     * false only if building or sending the intent throws.
     */
    public static boolean addToGallery(Context context, String mCurrentPhotoPath) {
        DebugLog.log("FILE_DOWNLOAD", "addPictureToGallery:mCurrentPhotoPath:" + mCurrentPhotoPath);
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(f);
            intent.setData(contentUri);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "<folder>/<fileName>.mp4"; for example, "clip1" gives
     * ".../Edited_Recorder_videos/clip1.mp4". Unlike getVideoFilePath, it creates no .nomedia
     * marker in the folder.
     */
    public static String getEditedVideoPath(String fileName) {
        String directory;
        // When key_sdcard is on, the external files directory is always used, and free space is
        // not checked.
        if (PrefsManager.getInstance(App.getAppContext()).getBooleanDefaultTrue("key_sdcard")) {
            directory = App.getAppContext().getExternalFilesDir(null).getAbsoluteFile() + "/Edited_Recorder_videos";
        } else {
            // Internal storage is chosen only when the data partition has more than 100 MB free;
            // otherwise recordings still go to external storage.
            if (hasEnoughMemory()) {
                directory = App.getAppContext().getFilesDir().getPath() + "/Edited_Recorder_videos";
            } else {
                directory = App.getAppContext().getExternalFilesDir(null).getAbsoluteFile() + "/Edited_Recorder_videos";
            }
        }
        final File mFolder = new File(directory);
        if (!mFolder.exists()) {
            // The result of mkdirs is not checked, so the path is returned even if the folder
            // could not be created.
            mFolder.mkdirs();
        }
        return mFolder.getAbsolutePath() + "/" + fileName + ".mp4";
    }

    /**
     * Uses the same directory rules as getEditedVideoPath but under Video_Recorder_videos, and
     * builds the returned name the same way.
     */
    public static String getVideoFilePath(String fileName) {
        String directory;
        if (PrefsManager.getInstance(App.getAppContext()).getBooleanDefaultTrue("key_sdcard")) {
            directory = App.getAppContext().getExternalFilesDir(null).getAbsoluteFile() + "/Video_Recorder_videos";
        } else {
            if (hasEnoughMemory()) {
                directory = App.getAppContext().getFilesDir().getPath() + "/Video_Recorder_videos";
            } else {
                directory = App.getAppContext().getExternalFilesDir(null).getAbsoluteFile() + "/Video_Recorder_videos";
            }
        }
        final File mFolder = new File(directory);
        // The marker is created only when the folder is newly made, so a folder that already
        // exists without one never gets it.
        if (!mFolder.exists()) {
            mFolder.mkdirs();
            // keeps recordings out of the media scanner
            File nomedia = new File(mFolder, ".nomedia");
            try {
                // An IOException here is ignored, and the path is still returned without the
                // marker.
                nomedia.createNewFile();
            } catch (IOException exception) {
            }
        }

        return mFolder.getAbsolutePath() + "/" + fileName + ".mp4";
    }

    /**
     * Index 0 is always "640x480" and index 1 is the current screen size, and getResolutionIndex
     * relies on this order.
     */
    public static ArrayList<String> getVideoResolutions(Context context) {
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add("640x480");
        resolutions.add(getScreenResolution(context));

        return resolutions;
    }

    /**
     * Free space is block size times available blocks, divided by 2^20 and truncated to whole MB.
     * For example, 4096-byte blocks × 30000 gives 122,880,000 bytes, which is 117 MB, so the
     * result is true. Exactly 100 MB returns false.
     */
    public static boolean hasEnoughMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        long megAvailable = bytesAvailable / 1048576;
        Log.d("SIZE_MEMORY", "availableMb>>" + megAvailable);
        if (megAvailable > 100) return true;

        return false;
    }

    /**
     * A missing or empty stored value falls back to "640x480", the same default that
     * getResolutionIndex maps to index 0.
     */
    public static String getSavedVideoResolution(Context context) {
        String resolution = PrefsManager.getInstance(context).getString("key_video_res");
        if (TextUtils.isEmpty(resolution))

            return "640x480";
        else
            return resolution;
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Builds a string such as "1080x2340" from the display metrics in pixels, in the format
        // that getResolutionDimensions splits on "x".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Replaces everything after the last dot with ".nomedia", so "/x/clip.mp4" becomes
     * "/x/clip.nomedia". It returns the new path when that file exists afterwards, and the old
     * path otherwise.
     */
    public static String hideFile(String oldPath) {
        String newPath = oldPath;
        try {
            File from = new File(oldPath);
            // The search runs over the whole absolute path, so a dot in a directory name is used
            // when the file name has none. With no dot at all, substring throws and the method
            // returns the literal "file".
            int index = from.getAbsolutePath().lastIndexOf(".");
            File to = new File(from.getAbsolutePath().substring(0, index) + ".nomedia");
            try {
                // The boolean from renameTo is ignored. Success is judged by to.exists(), which is
                // also true if a file with that name was already there.
                from.renameTo(to);
                if (to.exists()) {
                    newPath = to.getAbsolutePath();
                    DebugLog.log("getHiddenContentFileName", "fileName>>" + newPath);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            newPath = "file";
        }

        return newPath;
    }

    /**
     * Maps a "WxH" string to its position in getVideoResolutions. Empty or unmatched input yields
     * 0, the "640x480" entry; for example, "1080x2340" on a 1080x2340 screen yields 1.
     */
    public static int getResolutionIndex(String resolution, Context context) {
        if (TextUtils.isEmpty(resolution)) return 0;
        ArrayList<String> resolutions = getVideoResolutions(context);
        for (int i = 0; i < resolutions.size(); i++) {
            String res = resolutions.get(i);
            if (res.equals(resolution)) return i;
        }

        return 0;
    }

    /**
     * Reverses hideFile by swapping the extension for ".mp4", so "/x/clip.nomedia" becomes
     * "/x/clip.mp4". With no outer catch, a path without a dot throws
     * StringIndexOutOfBoundsException to the caller.
     */
    public static String unhideFile(String oldPath) {
        String newPath = oldPath;
        File from = new File(oldPath);
        int index = from.getAbsolutePath().lastIndexOf(".");
        String nameWithoutFormat = from.getAbsolutePath().substring(0, index);
        File to = new File(nameWithoutFormat + ".mp4");

        try {
            from.renameTo(to);
            // The existence check decides the result, so if the rename fails the original path is
            // returned.
            if (to.exists()) {
                newPath = to.getAbsolutePath();
                DebugLog.log("getHiddenContentFileName", "fileName>>" + newPath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newPath;
    }

    /**
     * Parses the digits before the first 's' of the chosen start_time entry; for example, "10s"
     * gives 10. An entry without 's', or a position outside the array, throws.
     */
    public static int getStartTimeSeconds(int selectedPosition) {
        Resources res = App.getAppContext().getResources();
        String[] seconds = res.getStringArray(R.array.start_time);
        String time = seconds[selectedPosition];
        int index = time.indexOf('s');

        return Integer.parseInt(time.substring(0, index));
    }

    public static int[] getResolutionDimensions(Context context) {
        String resolution = getSavedVideoResolution(context);
        // "1280x720" becomes {1280, 720}. A stored value not in WxH form throws
        // NumberFormatException or ArrayIndexOutOfBoundsException.
        String[] dimensions = resolution.split("x");

        return new int[]{Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1])};
    }

    /**
     * Ads are requested and shown only while a network is available.
     */
    public static boolean canShowAds(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True only when an active network exists, is available and is connected; getActiveNetworkInfo
     * is queried separately for each test.
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isAvailable()
                    && connectivityManager.getActiveNetworkInfo().isConnected();

        } catch (Exception e) {
            // If the first attempt throws, for example because c is null, the check is retried
            // with the application context. It returns false if no ConnectivityManager can be
            // obtained.
            if (c == null) c = App.getAppContext();

            if (connectivityManager == null)
                connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager != null && (connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isAvailable()
                    && connectivityManager.getActiveNetworkInfo().isConnected());
        }
    }

    /**
     * A service counts only if both its class name matches and it runs in the process whose name
     * equals the hard-coded package string. An instance in a separately named process is not
     * matched.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if ("com.fenlenex.videoscreen.recorder.videocall".equals(service.process))
                    return true;
            }
        }
        return false;
    }

    /**
     * Disk caching is turned off, so a file rewritten at the same path is decoded again rather
     * than served from disk cache.
     */
    private static void loadImage(final String path, final ImageView view) {
        Glide.with(App.getAppContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    public static void loadVideoThumbnail(final String path, final ImageView view) {
        BitmapPool bitmapPool = Glide.get(App.getAppContext()).getBitmapPool();
        int defaultFrameSize = 2000000;
        // Wraps the video decoder in a file-descriptor decoder, so Glide extracts a frame at the
        // given position (2000000) and outputs ARGB_8888 bitmaps from the shared pool.
        VideoBitmapDecoder videoDecoder = new VideoBitmapDecoder(defaultFrameSize);
        FileDescriptorBitmapDecoder fileDescriptorDecoder = new FileDescriptorBitmapDecoder(videoDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);
        Glide.with(App.getAppContext())
                .load(path)
                .asBitmap()
                .videoDecoder(fileDescriptorDecoder)
                .listener(new RequestListener<String, Bitmap>() {
                    // falls back to loading the path as a plain image
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        loadImage(path, view);
                        // Returning false leaves Glide's normal failure handling in place, while
                        // loadImage starts a new request on the same view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the decoded frame on the view itself.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    /**
     * Behaves exactly like showRateDialogIfAllowed.
     */
    public static void showRateDialogIfEnabled(Context context) {
        if (RatingScheduler.shouldShowRating()) {
            DialogHelper.showRateDialog(context);
        }
    }

    public static void showRateDialogIfAllowed(Context context) {
        if (RatingScheduler.shouldShowRating()) {
            DialogHelper.showRateDialog(context);
        }
    }

    /**
     * Listeners get event code 4 for a started recording; notifyRecordingStopped sends 5.
     */
    public static void notifyRecordingStarted() {
        // Dispatch goes through the BroadcastDispatcher singleton, so every listener registered
        // there receives the code.
        BroadcastDispatcher.getInstance().notifyListeners(4);
    }

    public static void notifyRecordingStopped() {
        BroadcastDispatcher.getInstance().notifyListeners(5);
    }

    /**
     * Tries the https-less web URL first. Only when no activity can handle it does it fall back to
     * the market: scheme. An exception from that second launch reaches the caller.
     */
    public static void openPlayStore(final Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen off the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(goToMarket);
        }
    }

    public static void displayVideoThumbnail(String path, ImageView imageView) {
        // A thin delegate, so thumbnails shown here get the same video-frame decoding and image
        // fallback.
        loadVideoThumbnail(path, imageView);
    }

    /**
     * Shares a plain-text store link built from the application context's package name, with the
     * app name as subject, through a chooser titled share_link.
     */
    public static void shareApp(final Context context) {
        final Context applicationContext = App.getAppContext();
        final String url = "https://play.google.com/store/apps/details?id=" + applicationContext.getPackageName();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_link)));
    }

    public static void shareVideo(String videoPath, final Context context) {
        File newFile = new File(videoPath);
        // The authority "<package>.provider" must match a FileProvider declared in the manifest,
        // or getUriForFile throws IllegalArgumentException before any sharing starts.
        final Uri fileUri = FileProvider.getUriForFile(App.getAppContext(), App.getAppContext().getPackageName() + ".provider", newFile);
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The intent is filled and the chooser launched only after the media scan of videoPath
        // completes. The path and uri passed to the callback are ignored in favour of the
        // FileProvider Uri.
        MediaScannerConnection.scanFile(context, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                final Context applicationContext = App.getAppContext();
                final String url = "https://play.google.com/store/apps/details?id=" + applicationContext.getPackageName();
                shareIntent.setType("video/*");
                // The grant flags let the receiving app open the content Uri, which it could not
                // otherwise read.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, App.getAppContext().getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TITLE, "Record via " + App.getAppContext().getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Recording via " + url);


                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_video));
                // The flag is also set on the chooser, because the chooser is the intent actually
                // started.
                chooserIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                context.startActivity(chooserIntent);
            }
        });
    }
}
