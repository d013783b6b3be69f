package app.ads;

/**
 * Told when an interstitial that InterstitialManager showed has been dismissed.
 */
public interface AdCallback {
    void onComplete();
}
