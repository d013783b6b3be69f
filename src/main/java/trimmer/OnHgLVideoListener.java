/*
 * Called by HgLVideoTrimmer once its video is prepared and playing.
 */
package trimmer;

public interface OnHgLVideoListener {
    void onVideoPrepared();
}
