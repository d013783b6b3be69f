package app.ads;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.fenlenex.videoscreen.recorder.videocall.R;

import app.ads.extras.b_2;
import app.ads.extras.d_2;
import app.ads.extras.f_2;
import app.ads.extras.i_2;

public abstract class BaseAdActivity extends androidx.appcompat.app.c_2 {

    protected boolean bannerLoaded = false;

    private d_2 getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp for the banner size: 1080 px at density 2.75 gives 392 dp, truncated from
        // 392.7.
        int adWidth = (int) (widthPixels / density);
        return d_2.a(this, adWidth);
    }

    private void showBannerAd(LinearLayout layout) {
        loadBannerAd(layout, false);
    }

    /**
     * This runs super.onCreate and setContentView itself, so a subclass calling it should not call
     * super.onCreate again.
     */
    public void onCreateWithLayout(int layoutResId, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        // The initialization listener is empty. Nothing waits for it before ads are requested.
        MobileAds.b(this, new x2.c_2() {
            @Override
            public void a(x2.b_2 initializationStatus) {

            }
        });

        // Starts the interstitial load early so an ad can be ready by the first show call.
        InterstitialManager.getInstance().preload();

    }

    public void loadBannerAd(LinearLayout layout, boolean useLargeBanner) {
        // Clears any earlier banner so repeated calls leave only one ad view in the layout.
        layout.removeAllViews();
        com.google.android.gms.ads.d_2 adView = new f_2(this);
        adView.setAdUnitId(getString(R.string.ADMOB_BANNAR_ID));
        // When useLargeBanner is set, d_2.m is used instead of the width-based size.
        d_2 size = useLargeBanner ? d_2.m : getAdSize();
        adView.setAdSize(size);
        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().c();
        adView.b(adRequest);
        adView.setAdListener(new b_2() {
            @Override
            public void e(i_2 adError) {
                super.e(adError);
                bannerLoaded = false;
                // A failed load hides the whole container. Nothing here makes it visible again
                // after a later successful load.
                layout.setVisibility(View.GONE);
            }

            @Override
            public void g() {
                super.g();
                bannerLoaded = true;
            }
        });
        layout.addView(adView);
    }


    protected void showBanner(LinearLayout adContainer) {
        if (adContainer == null) return;
        showBannerAd(adContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
