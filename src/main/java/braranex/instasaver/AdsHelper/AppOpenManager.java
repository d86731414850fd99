/*
 * Keeps one app-open ad loaded and shows it each time the whole process comes to the foreground.
 * The constructor registers this object for per-activity callbacks and for process lifecycle
 * events. The activity callbacks track the current activity, and the process ON_START event calls
 * showAdIfAvailable, which either shows the held ad over that activity or starts a load for a
 * later start. A loaded ad counts as available for four hours. After it is dismissed it is dropped
 * and a new load begins.
 */
package braranex.instasaver.AdsHelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.App;
import braranex.instasaver.Splash;
import braranex.instasaver.StartupScreens.StartupScreens;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String LOG_TAG = "AppOpenManager";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final App app;
    private Activity currentActivity;

    /**
     * Static, so it is shared by every instance; it turns true only when the ad reports it is on
     * screen and false on dismissal, which blocks a second show while one is up.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;

    public AppOpenManager(App app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    /**
     * Example: for an ad loaded three hours ago with numHours 4, the difference is 10,800,000 ms,
     * which is below 14,400,000, so the method returns true; at exactly four hours the strict
     * comparison returns false.
     */
    private boolean wasLoadedWithinHours(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }


    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns early so that a fresh ad is not replaced. Otherwise the ad and its load time are
     * stored only on success; a failed load stores nothing, so isAdAvailable stays false and the
     * next foreground start tries again.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };

        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                this.app, this.app.getString(R.string.app_open_ad_keys), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    /**
     * On the splash and startup screens the method returns before the else branch, so no ad is
     * shown there and no load is started either.
     */
    public void showAdIfAvailable() {
       if (currentActivity instanceof Splash) {
            return;
        }

        if (currentActivity instanceof StartupScreens) {
            return;
        }

        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad before calling loadAd is required, because loadAd
                            // returns early while an ad still counts as available.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the current one; the next start or
        // resume sets it again.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
    
    /**
     * Fires on the process-wide start, when the app as a whole becomes visible, not on each
     * activity's start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
     AppOpenManager.this.showAdIfAvailable();
     Log.d(AppOpenManager.LOG_TAG, "onStart");
    }
}
