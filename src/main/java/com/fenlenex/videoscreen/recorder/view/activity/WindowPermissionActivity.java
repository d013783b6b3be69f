/*
 * Window-less screen that asks the user for screen-capture consent as soon as it is created, using
 * request code 1001. When the user approves, the result code and the consent intent are sent as a
 * start broadcast to RecordingBroadcastReceiver, together with the call type from the launching
 * intent. On approval or denial the activity then finishes. A separate runtime-permission result
 * with code 11 only re-issues the same capture request.
 */
package com.fenlenex.videoscreen.recorder.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenlenex.videoscreen.recorder.broadcastreceiver.RecordingBroadcastReceiver;

import app.recorder.core.DebugLog;
import app.recorder.core.RecordingNotification;

public class WindowPermissionActivity extends Activity {
    int callType;
    MediaProjectionManager projectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is set before super.onCreate; from Android O it is left unspecified, and
        // before that it is fixed to portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Defaults to 0 when the extra is absent and is forwarded unchanged in the start
        // broadcast.
        callType = getIntent().getIntExtra("extra_call_type", 0);
        projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // The request code 1001 is what onActivityResult matches to recognise the consent result.
        startActivityForResult(
                projectionManager.createScreenCaptureIntent(),
                1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check matters because grantResults can be empty when the permission request
        // is interrupted.
        if (requestCode == 11
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Intent intent1 = new Intent(this, RecordingBroadcastReceiver.class);
                intent1.putExtra("extra_call_type", callType);
                // resultCode is always RESULT_OK on this branch; the receiver needs it and the
                // consent intent to start capturing.
                intent1.putExtra("RESULT_CODE", resultCode);
                intent1.putExtra("DATA", data);
                intent1.setAction(RecordingNotification.actionStart);
                sendBroadcast(intent1);
                finish();
            } else {
                // On denial a toast is shown and the window-less screen closes.
                Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Any other request code is only logged, and the activity stays open.
            DebugLog.log("WindowPermissionActivity", "Unknown request code: " + requestCode);
        }
    }
}
