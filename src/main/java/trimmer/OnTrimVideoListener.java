/*
 * Trim callbacks; onTrimResult and onError arrive on the trimmer's worker thread.
 */
package trimmer;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void onTrimResult(Uri uri);

    void onTrimCancelled();

    void onError(String message);
}
