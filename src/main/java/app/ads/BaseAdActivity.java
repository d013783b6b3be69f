/*
 * An abstract activity base that sets the screen layout, starts the Mobile Ads SDK, asks the
 * shared interstitial to preload, and fills a given LinearLayout with a banner ad. A subclass
 * calls onCreateWithLayout in place of its own super.onCreate call, then calls showBanner or
 * loadBannerAd with a container. The bannerLoaded flag and the container's visibility both follow
 * whichever banner listener reports last.
 */
package app.ads;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.fenlenex.videoscreen.recorder.videocall.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public abstract class BaseAdActivity extends AppCompatActivity {

    /**
     * Set true by onAdLoaded and false by onAdFailedToLoad. It stays false until a banner first
     * loads.
     */
    protected boolean bannerLoaded = false;

    /**
     * Divides the screen width in pixels by density to get dp, then asks the SDK for an anchored
     * adaptive banner that width in the current orientation. For example, 1080 px at density 2.75
     * gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void showBannerAd(LinearLayout layout) {
        loadBannerAd(layout, false);
    }

    /**
     * Calls super.onCreate itself, so a subclass must not call it again. The initialization
     * listener does nothing, so the preload below is requested without waiting for initialization
     * to finish.
     */
    public void onCreateWithLayout(int layoutResId, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // The interstitial is a process-wide singleton. When it already holds an ad, this call
        // only reattaches its full-screen callbacks.
        InterstitialManager.getInstance().preload();

    }

    public void loadBannerAd(LinearLayout layout, boolean useLargeBanner) {
        // Clears any earlier banner, so repeated calls replace the ad view instead of stacking
        // them.
        layout.removeAllViews();
        BaseAdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ADMOB_BANNAR_ID));
        // When useLargeBanner is set, AdSize.LARGE_BANNER is used instead of the width-based size.
        AdSize size = useLargeBanner ? AdSize.LARGE_BANNER : getAdSize();
        adView.setAdSize(size);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                bannerLoaded = false;
                // A failed load hides the whole container. A later successful load shows it again.
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoaded = true;
                layout.setVisibility(View.VISIBLE);
            }
        });
        // The view is added before the load outcome is known. The listener then shows or hides the
        // container.
        layout.addView(adView);
    }


    /**
     * A null container is ignored. Otherwise this always uses the width-based adaptive size, never
     * the large banner.
     */
    protected void showBanner(LinearLayout adContainer) {
        if (adContainer == null) return;
        showBannerAd(adContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
