/*
 * Keeps one interstitial ad for the whole process, loading it with the application context and
 * showing it on a caller's activity. Callers check canShow, then call show with an AdCallback.
 * When the ad is dismissed, the manager records the time, drops the ad, notifies the callback and
 * starts loading the next one. canShow requires a held ad, a passed cooldown and
 * VideoRecorderUtils.canShowAds; with no ad held, it starts a load and returns false. All state
 * lives in fields of the lazily created singleton.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.recorder.core.VideoRecorderUtils;

public class InterstitialManager {


    private static final String TAG = "AdManager";

    private static InterstitialManager instance;
    private InterstitialAd interstitialAd;
    /**
     * Zero means no ad has been dismissed yet, which isAdReady counts as a passed cooldown.
     */
    private long lastShownTime = 0;
    /**
     * 1000 * 50 = 50,000 ms, so at least 50 seconds must pass after a dismissal.
     */
    private static long adIntervalMillis = 1000 * 50;
    /**
     * Replaced on every show call. Only its onComplete is invoked, and only after a dismissal.
     */
    private AdCallback callback;

    private InterstitialManager() {
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    // Ad is only shown if cooldown is over
    private boolean isAdReady() {
        if (interstitialAd == null) {
            preload();
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // Example: after a dismissal at t=100,000, t=140,000 gives 40,000 < 50,000, which fails;
        // t=150,000 gives exactly 50,000, which passes.
        boolean cooldownPassed = lastShownTime == 0 || (currentTime - lastShownTime >= adIntervalMillis);

        if (VideoRecorderUtils.canShowAds(App.getAppContext()) && interstitialAd != null && cooldownPassed) {
            return true;
        }
        return false;
    }

    /**
     * A request starts only when no ad is held, so preload calls made while holding an ad start no
     * new load.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        if (interstitialAd == null) {
            InterstitialAd.load(App.getAppContext(),
                    App.getAppContext().getString(R.string.ADMOB_INTERSTITIAL_ID),
                    adRequest,

                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            // With no ad held, the next canShow call starts another load.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i(TAG, "onAdLoaded");
                            loadAd();

                        }
                    });
        }
        // Callbacks attach to an ad already held when this runs. onAdLoaded runs this again, so a
        // newly loaded ad gets them too.
        if (interstitialAd != null) {

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    interstitialAd = null;
                    // The cooldown counts from when the ad was closed, not from when it appeared.
                    lastShownTime = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onComplete();
                    }
                    // Runs with interstitialAd already null, so it requests the next ad.
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e(TAG, "Ad failed to show fullscreen content.");
                    // The ad is cleared without a reload or a callback call. The next canShow call
                    // then starts a load.
                    interstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.");
                }
            });
        }
    }

    /**
     * Does nothing when no ad is held, and then the callback stored by show is never invoked.
     */
    private void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }

    public boolean canShow() {
        return isAdReady();
    }

    public void preload() {
        loadAd();
    }

    /**
     * Checks neither the cooldown nor canShowAds. Those checks live only in canShow.
     */
    public void show(AdCallback callback, Activity activity) {
        this.callback = callback;
        showInterstitial(activity);
    }

}
