/*
 * Application class that keeps a static application context and restores the recording
 * notification at startup. It also sets up jobs, ads and lifecycle observers, and manages a single
 * app-open ad. AppOpenAdManager caches one loaded ad and refuses new loads while one is loading or
 * still fresh. It shows the ad when the process comes to the foreground or when showAppOpenAd is
 * called. Activity callbacks track the started activity used for showing and reloading, and
 * loadTime, shared with the manager, throttles how often a show happens.
 */
package com.fenlenex.videoscreen.recorder.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenlenex.videoscreen.recorder.videocall.R;

import java.util.Date;

import app.ads.PrefsManager;
import jobs.AppJobCreator;
import app.recorder.core.RecordingNotification;

public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Set in onCreate, so getAppContext returns null if called before the Application has been
     * created.
     */
    private static Context appContext;
    private static final String LOG_TAG = "MyApplication";
    private AppOpenAdManager adManager;
    private Activity currentActivity;

    public static Context getAppContext() {
        return appContext;
    }

    public interface AdCompleteCallback {
        void onFinished();
    }

    /**
     * Time in milliseconds of the last ad show, written only by AppOpenAdManager.showAd; 0 means
     * no ad has been shown yet in this process.
     */
    private long loadTime = 0;

    public void loadAppOpenAd(Activity context) {
        adManager.loadAd(context);
    }

    // The ad is shown at most once every five minutes.
    private boolean isNeedToShowAd() {
        // Example: loadTime 0 shows at once; a diff of 120000 ms (two minutes) skips, while 300000
        // ms or more shows again.
        long diff = System.currentTimeMillis() - loadTime;
        Log.v(LOG_TAG, "isNeedToShowAd:diff" + diff + ":loadTime:" + loadTime);
        return loadTime == 0 || diff >= 300000L;
    }

    public void showAppOpenAd(Activity activity, AdCompleteCallback callback) {
        adManager.showAd(activity, callback);
    }

    /**
     * Holds at most one loaded ad; isLoadingAd stops overlapping loads, and isShowingAd stops a
     * second show while one is on screen.
     */
    private class AppOpenAdManager {
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        private long adLoadTime = 0;

        public AppOpenAdManager() {
        }

        private boolean isAdAvailable() {
            // Four hours is 4 * 60 * 60 * 1000 = 14400000 ms; an older cached ad counts as
            // unavailable and is replaced on the next load.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        private void loadAd(Context context) {
            // Skipping here keeps a single load in flight and keeps a fresh ad from being
            // discarded by a reload.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, getResources().getString(R.string.ADMOB_open_ad), request, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load only clears the flag and does not retry; the next showAd or
                    // loadAd call starts a new attempt.
                    isLoadingAd = false;
                    Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                    adLoadTime = System.currentTimeMillis();
                    Log.d(LOG_TAG, "onAdLoaded.loadTime:" + adLoadTime);
                }
            });
        }

        private void showAdIfAvailable(final Activity activity) {
            showAd(activity, new AdCompleteCallback() {
                @Override
                public void onFinished() {
                }
            });
        }

        /**
         * Each exit calls callback.onFinished, either directly or once the ad is dismissed or
         * fails to show, so the caller can always continue.
         */
        private void showAd(final Activity activity, final AdCompleteCallback callback) {
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                callback.onFinished();
                return;
            }

            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                callback.onFinished();
                // A missing or stale ad triggers a load for the next show, using the activity
                // tracked by onActivityStarted.
                loadAd(currentActivity);
                return;
            }
            if (!isNeedToShowAd()) {
                callback.onFinished();
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad is cleared before reloading because an app-open ad object is shown
                    // once; the following loadAd then fetches a new one.
                    appOpenAd = null;
                    isShowingAd = false;
                    Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                    callback.onFinished();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: "
                            + adError.getMessage());
                    callback.onFinished();
                    loadAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                }
            });
            isShowingAd = true;
            // Show time is stamped both as adLoadTime and as the shared loadTime, which restarts
            // the five-minute gap checked by isNeedToShowAd.
            adLoadTime = System.currentTimeMillis();
            loadTime = System.currentTimeMillis();
            Log.v(LOG_TAG, "LastloadingTime:" + loadTime);
            appOpenAd.show(activity);
        }

        private boolean wasLoadedWithinHours(long hours) {
            long dateDifference = (new Date()).getTime() - this.adLoadTime;
            long hoursInMilliseconds = hours * 60 * 60 * 1000;
            return dateDifference < hoursInMilliseconds;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);

        // Must be assigned before PrefsManager and RecordingNotification run, since they receive
        // this context.
        appContext = getApplicationContext();
        PrefsManager prefs = PrefsManager.getInstance(appContext);
        // When the saved preference asks for it, the recording notification is cancelled and
        // posted again so only one instance is shown after a restart.
        if (prefs.getBoolean("key_noti_show")) {
            RecordingNotification.cancelNotification();
            RecordingNotification.showRecordingNotification(false, appContext);
        }

        JobManager.create(this).addJobCreator(new AppJobCreator());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        Log.v(LOG_TAG, "new>>>>");
        // The ad manager is built last; onStart and onActivityStarted both dereference it.
        adManager = new AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        adManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is on screen its own activity starts, and skipping the update keeps
        // currentActivity pointing at an app activity.
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
