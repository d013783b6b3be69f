/*
 * Builds three dialogs that report their outcome through callbacks or preferences rather than
 * return values. The delete dialog removes a file only after the user confirms. The rate dialog
 * sets a preference flag and opens the store listing. The PIN dialog either sets a new PIN or
 * checks an entry against the stored key_pin value, depending on verifyMode. Each call creates a
 * new cancelable dialog, and cancelling one fires no callback.
 */
package app.recorder.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.PrefsManager;

import com.fenlenex.videoscreen.recorder.videocall.R;

import java.io.File;

public class DialogHelper {

    /**
     * onDeleted is reported both when the file was removed and when it no longer existed at
     * confirm time; onDeleteFailed is reported only when File.delete returned false.
     */
    public interface DeleteCallback {
        void onDeleted(String filePath);

        void onDeleteFailed();
    }

    /**
     * In set mode only onPinAccepted fires; onPinRejected fires only in verify mode, when the
     * entry differs from the stored PIN.
     */
    public interface PinCallback {

        void onPinRejected();

        void onPinAccepted(String pin);
    }

    /**
     * The left button only dismisses. The right button dismisses first, then deletes on the UI
     * thread and invokes the callback, so callback must not be null.
     */
    public static void showDeleteConfirmDialog(
            final Context context,
            final String filePath,
            final DeleteCallback callback
    ) {

        final Dialog rateDialog = new Dialog(context);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(true);
        rateDialog.setContentView(R.layout.alert_dialog);

        ((TextView) rateDialog.findViewById(R.id.title)).setText(R.string.delete_confirmation);
        ((Button) rateDialog.findViewById(R.id.left_btn)).setText(R.string.cancel);
        ((Button) rateDialog.findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        ((Button) rateDialog.findViewById(R.id.right_btn)).setText(R.string.ok);
        ((Button) rateDialog.findViewById(R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                File file = new File(filePath);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        callback.onDeleted(filePath);
                    } else {
                        callback.onDeleteFailed();
                    }
                } else {
                    callback.onDeleted(filePath);
                }
            }
        });
        rateDialog.show();
    }

    /**
     * Confirming sets is_rating_time, which makes RatingScheduler.shouldShowRating return false
     * from then on, and then opens the store listing.
     */
    public static void showRateDialog(final Context context) {
        final Dialog rateDialog = new Dialog(context);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(true);
        rateDialog.setContentView(R.layout.alert_dialog);

        ((TextView) rateDialog.findViewById(R.id.title)).setText(R.string.rate_app);
        ((Button) rateDialog.findViewById(R.id.left_btn)).setText(R.string.cancel);
        ((Button) rateDialog.findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        ((Button) rateDialog.findViewById(R.id.right_btn)).setText(R.string.ok);
        ((Button) rateDialog.findViewById(R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                PrefsManager.getInstance(context).putBoolean("is_rating_time", true);
                VideoRecorderUtils.openPlayStore(context);
            }
        });
        rateDialog.show();
    }


    /**
     * With verifyMode false the user types the PIN twice and the accepted value is only handed to
     * the callback; this dialog never writes key_pin itself.
     */
    public static void showPinDialog(final Context context, final PinCallback callback,final boolean verifyMode) {
        final Dialog pinDialog = new Dialog(context);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setCancelable(true);
        pinDialog.setContentView(R.layout.set_pin_layout);
        final EditText enter_pin_edit = pinDialog.findViewById(R.id.enter_pin_edit);
        final EditText retype_pin_edit = pinDialog.findViewById(R.id.retype_pin_edit);
        final Button set_pin_btn = pinDialog.findViewById(R.id.set_pin_btn);
        // Verify mode hides the retype field, so only enter_pin_edit is read in that mode.
        if(verifyMode){
            retype_pin_edit.setVisibility(View.GONE);
            set_pin_btn.setText(context.getString(R.string.ok));
        }
        set_pin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!verifyMode) {
                    // Both fields get an error when either one is empty, so a filled field can
                    // show an error too.
                    if (TextUtils.isEmpty(enter_pin_edit.getText().toString()) || TextUtils.isEmpty(retype_pin_edit.getText().toString())) {
                        enter_pin_edit.setError(context.getString(R.string.enter_pin));
                        retype_pin_edit.setError(context.getString(R.string.retype_pin));
                        return;
                    }
                    // The match ignores case, so "ab12" and "AB12" are accepted as equal.
                    if (!enter_pin_edit.getText().toString().equalsIgnoreCase(retype_pin_edit.getText().toString())) {
                        retype_pin_edit.setError(context.getString(R.string.pin_not));
                        return;
                    }
                }

                if(verifyMode) {
                    if (TextUtils.isEmpty(enter_pin_edit.getText().toString())) {
                        enter_pin_edit.setError(context.getString(R.string.enter_pin));
                        return;
                    }
                    // The stored PIN is compared case-insensitively. On a match the callback runs
                    // and the dialog closes. On a mismatch it shows a toast, reports rejection and
                    // stays open for another try.
                    if (PrefsManager.getInstance(context).getString("key_pin").equalsIgnoreCase(enter_pin_edit.getText().toString())) {
                        callback.onPinAccepted(enter_pin_edit.getText().toString());
                        pinDialog.dismiss();
                    }else{
                        Toast.makeText(context, context.getString(R.string.pin_not), Toast.LENGTH_SHORT).show();
                        callback.onPinRejected();
                    }
                    return;
                }

                // Reached only in set mode, after both fields are non-empty and match.
                Toast.makeText(context, R.string.pin_success, Toast.LENGTH_SHORT).show();
                callback.onPinAccepted(enter_pin_edit.getText().toString());
                pinDialog.dismiss();
            }
        });
        pinDialog.show();
    }

}
