/*
 * Splash screen that prepares ads and hands off to the ad manager. When the stored purchase value
 * is not "Purchased", it initializes mobile ads and sets up an interstitial unit. It then checks
 * whether both startup checks are complete, decides from a stored counter whether an ad should
 * show, and passes both flags to the shared AdManager instance.
 */
package braranex.instasaver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.AdsHelper.AdManager;
import braranex.instasaver.StartupScreens.ChatStartupCheck;
import braranex.instasaver.StartupScreens.PurchaseStartupCheck;

public class Splash extends Activity {
    InterstitialAd interstitialAd;
    ChatStartupCheck chatStartupCheck;
    PurchaseStartupCheck purchaseStartupCheck;
    /**
     * resumed follows the foreground state through onResume and onPause.
     */
    private boolean resumed = false, adLoaded = false;
    boolean adsEnabled = false;

    private int getAdCount() {
        // The counter is kept in its own preferences file and reads as 0 when it has never been
        // written.
        return getSharedPreferences("AdCounter", MODE_PRIVATE).getInt("adCount", 0);
    }

    private void setAdCount(int count) {
        getSharedPreferences("AdCounter", MODE_PRIVATE).edit()
                .putInt("adCount", count)
                .apply();
    }

    private String getPurchaseValue() {
        return getSharedPreferences("check_Purchased", MODE_PRIVATE).getString("Value", "");
    }


    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        chatStartupCheck = new ChatStartupCheck();
        purchaseStartupCheck = new PurchaseStartupCheck();
        // Uses the same preference file and value that MainActivity checks before hiding its
        // banner.
        if (!getPurchaseValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
        }
        boolean startupDone = purchaseStartupCheck.isCompleted(this) && chatStartupCheck.isCompleted(this);

        boolean showAd = false;
        int adCount = getAdCount();
        // An ad is requested only when the stored count is negative. With the default of 0, showAd
        // stays false and the counter is not written.
        if (adCount < 0) {
            showAd = true;
        }
        if (showAd)
            setAdCount(adCount + 1);
        AdManager.newInstance().showInterstitial(this, showAd, true, startupDone);
    }

    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    protected void onResume() {
        super.onResume();
        resumed = true;
    }
}
