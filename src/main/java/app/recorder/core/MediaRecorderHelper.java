/*
 * Sets up a MediaRecorder for screen capture and connects it to a MediaProjection through a
 * virtual display. configureRecorder makes its calls in the order MediaRecorder requires: sources,
 * then output format, then file, size and encoders. It then picks an orientation hint from the
 * current display rotation. createVirtualDisplay mirrors the screen into the recorder's input
 * surface, which only exists once the caller has prepared the recorder.
 */
package app.recorder.core;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.SparseIntArray;
import android.view.WindowManager;

import com.fenlenex.videoscreen.recorder.videocall.R;

public class MediaRecorderHelper {


    /**
     * Both tables are keyed by display rotation index 0 to 3 and give a hint in degrees. Each
     * inverseHintMap entry is the hintMap entry plus 180 degrees, mod 360; for example, rotation 0
     * gives 90 in hintMap and 270 in inverseHintMap.
     */
    private static final SparseIntArray hintMap = new SparseIntArray();
    private static final SparseIntArray inverseHintMap = new SparseIntArray();

    static {
        hintMap.append(0, 90);
        hintMap.append(1, 0);
        hintMap.append(2, 270);
        hintMap.append(3, 180);

        inverseHintMap.append(0, 270);
        inverseHintMap.append(1, 180);
        inverseHintMap.append(2, 90);
        inverseHintMap.append(3, 0);
    }

    public static MediaRecorder configureRecorder(MediaRecorder mMediaRecorder, WindowManager mWindowManager, int width, int height, boolean mic, Integer orientationHint, String outputPath,int callType) {
        DebugLog.log("MediaRecorderHelper", "configureRecorder>enableAudio:" + mic + ":calltype:" + callType);
        if (mic) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        DebugLog.log("MediaRecorderHelper", "configureRecorder>>outPut:" + outputPath);
        mMediaRecorder.setOutputFile(outputPath);
        mMediaRecorder.setVideoSize(width, height);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (mic) {
            // Call types 1 and 2 encode audio as AMR-NB; every other value uses AAC.
            if (callType == 1||callType == 2) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
        }
        // Video is encoded at 10 Mbit/s and 30 frames per second.
        mMediaRecorder.setVideoEncodingBitRate(10000000);
        mMediaRecorder.setVideoFrameRate(30);

        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // A hint of 0 or 180 leaves the recorder's hint unset. 90 looks up hintMap, 270 looks up
        // inverseHintMap, and any other value sets nothing.
        if (orientationHint != null) {
            switch (orientationHint) {
                case 0:
                case 180:
                    break;
                case 90:
                    mMediaRecorder.setOrientationHint(hintMap.get(rotation));
                    break;
                case 270:
                    mMediaRecorder.setOrientationHint(inverseHintMap.get(rotation));
                    break;

            }
        } else {
            mMediaRecorder.setOrientationHint(hintMap.get(rotation + 90));
        }

        return mMediaRecorder;
    }

    /**
     * Creates a display of width by height at the given density that draws into the recorder's
     * surface. MediaRecorder.getSurface only returns a surface after prepare, so the recorder
     * passed here must already be prepared.
     */
    public static VirtualDisplay createVirtualDisplay(MediaProjection mediaProjection, MediaRecorder mMediaRecorder, Context context,
                                                      int width, int height, int density) {
        return mediaProjection.createVirtualDisplay(context.getString(R.string.app_name), width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
    }
}
