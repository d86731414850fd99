package braranex.instasaver.AdsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.MainActivity;
import braranex.instasaver.StartupScreens.StartupScreens;

/**
 * This class manages adds strategies
 */
public class AdManager {
    private InterstitialAd interstitialAd;
    /**
     * Ensures a single navigation: set by the first navigation and by the ad listener, so a
     * pending fallback timer then does nothing.
     */
    private boolean launched = false;
    private Context context;


    /**
     * private constructor for this class
     */
    private AdManager() {

    }

    /*
    Create a public AdManager constructor that takes in a Context
    */
    public AdManager(Context context) {
        // Must be an Activity if loadBanner is called, since getAdSize casts it.
        this.context = context;

        /*
         call loadInterstial method if app purchase value is not purchased
        */
        if (!getPurchaseValue().equals("Purchased")) {
            // Only the exact string "Purchased" disables ads; a missing value reads as an empty
            // string and ads load.
            loadInterstitial();
        }
    }

    /**
     * creates a new instance of the AdManager class
     *
     * @return new instance of Ad Manager
     */
    public static AdManager newInstance() {
        // Context stays null here; showInterstitial sets it before use, but the other methods need
        // one first.
        return new AdManager();
    }

    /**
     * A method which when called, starts an activity from the activity passed as the first parameter after a delay of the integer value passed as third parameter has elapsed
     * a boolean flag makes sure the navigation happens only once, the boolean value passed in indicates
     * which activity to open
     *
     * @param activity           The activity to start from
     * @param startMainActivity  Boolean which checks if to start MainActivity or StartupScreens
     * @param delayTime The delay time in mill seconds
     */
    private void navigateAfterDelay(final Activity activity, final boolean startMainActivity, int delayTime) {

        // The handler binds to the calling thread's looper, so this must run on a thread with a
        // looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!launched) {
                    launched = true;

                    if (startMainActivity) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, StartupScreens.class));
                    }

                    // Finishing drops the current screen so back does not return to it.
                    activity.finish();
                }
            }
        }, delayTime);
    }

    /**
     * Builds an advert request
     *
     * @return AdRequest The ad request built
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * get app purchase value
     *
     * @return String  Get the value of app purchase
     */
    private String getPurchaseValue() {
        return context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE).getString("Value", "");
    }

    /**
     * get the ad size for the app
     *
     * @return AdSize   The adsize to set the adSize to
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Example: 1080 px at density 2.75 gives 392 dp, the width passed for the banner.
        int adWidth = (int) (widthPixels / density);

        // Get the ad size for this width and return it for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * The method that loads and displays interstitial adds (adds that show between screens), it calls navigateAfterDelay()
     * to move on to the next activity
     *
     * @param activity        The activity to take context from
     * @param hasPermission   When true, no ad is loaded and the next activity is started right away
     * @param showAdd         The boolean value used to check if to show ads or not
     * @param startMainActivity The boolean value used to choose which activity to start
     */
    public void showInterstitial(final Activity activity, boolean hasPermission, final boolean showAdd, final boolean startMainActivity) {

        this.context = activity;

        if (hasPermission || getPurchaseValue().equals("Purchased")) {

            // Even with zero delay the navigation is posted, so it happens after this method
            // returns.
            navigateAfterDelay(activity, startMainActivity, 0);

        } else {

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.interstial_adds_keys));

            interstitialAd.loadAd(buildAdRequest());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // An ad that loads after the six-second fallback already moved on is not
                    // shown over the finished screen.
                    if (showAdd && !launched) {
                        interstitialAd.show();
                    }
                    // Setting launched here stops the six-second fallback from navigating while
                    // the ad is handled.
                    launched = true;
                }

                /*
                Load the next interstitial.
                 */

                @Override
                public void onAdFailedToLoad(int arg0) {
                    interstitialAd.loadAd(buildAdRequest());
                }

                @Override
                public void onAdClosed() {

                    if (showAdd) {
                        // Reset so the navigation can run; launched was set to true in the
                        // callback above.
                        launched = false;
                        AdManager.this.navigateAfterDelay(activity, startMainActivity, 0);
                    } else {
                        // When ads are only preloaded, a closed ad is replaced by a new request.
                        interstitialAd.loadAd(buildAdRequest());
                    }
                }
            });

            if (showAdd) {
                // Fallback: if no listener callback sets launched within 6000 ms, move on without
                // an ad.
                AdManager.this.navigateAfterDelay(activity, startMainActivity, 6000);
            }
        }
    }


    public void loadBanner(RelativeLayout mAdContainer) {
        // Purchased users get no banner, and the container stays empty.
        if (getPurchaseValue().equals("Purchased")) {
            return;
        }

        // To Load the banner add at every activity
        final AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(context.getString(R.string.banner_adds_key));
        mAdContainer.addView(mAdView);
        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(buildAdRequest());
    }

    public void loadInterstitial() {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstial_adds_keys));

        interstitialAd.loadAd(buildAdRequest());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int arg0) {
                super.onAdFailedToLoad(arg0);
            }

            /*
            Load the next interstitial.
             */

            @Override
            public void onAdClosed() {
                // A fresh interstitial is requested each time this callback fires, so one is ready
                // for showInterstitialIfLoaded.
                loadInterstitial();
                super.onAdClosed();
            }
        });
    }

    public void showInterstitialIfLoaded() {
        if (!getPurchaseValue().equals("Purchased")) {
            // Does nothing until loadInterstitial or showInterstitial has created an ad.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

}
