/*
 * Robolectric tests of the launch path: the splash screen picks the startup screens or the main
 * activity from the two startup checks, the purchase marker and the stored ad counter. The startup
 * screens walk through their chat page and their purchase page. The main activity counts tab
 * changes and hides banners once a purchase is recorded. Preferences written early in a test steer
 * every activity built later in it. Timed steps go through the base class's idle helper, and
 * opened screens are read back from the application's queue of started intents.
 */
package braranex.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.AdsHelper.AdManager;
import braranex.instasaver.AdsHelper.AppOpenManager;
import braranex.instasaver.StartupScreens.ChatStartupCheck;
import braranex.instasaver.StartupScreens.PurchaseStartupCheck;
import braranex.instasaver.StartupScreens.StartupScreens;
import braranex.instasaver.billing.BillingHelper;

public class LaunchTest extends AppTestBase {

    /**
     * Reads the recorded purchase marker from the check_Purchased preferences; tests compare it
     * with the empty default after a failed buy and with Purchased after onProductPurchased.
     */
    private String purchaseValue() {
        return app.getSharedPreferences("check_Purchased", 0).getString("Value", "");
    }

    @Test
    public void firstLaunchOpensStartupScreensWhenTheAdFallbackRunsOut() {
        Robolectric.buildActivity(Splash.class).setup();
        // With no check completed and nothing bought, the splash waits on an ad that never
        // arrives; the two asserts bound its fallback, since nothing has started after five idle
        // steps and StartupScreens has after seven.
        idle(5);
        assertNull(nextStarted(StartupScreens.class));
        idle(2);
        assertNotNull(nextStarted(StartupScreens.class));
    }

    @Test
    public void launchWithBothChecksCompleteOpensMain() {
        // Completing both checks before the splash is built sends it to MainActivity instead;
        // seven idle steps cover the same fallback delay as the first-launch case.
        new ChatStartupCheck().setCompleted(app);
        new PurchaseStartupCheck().setCompleted(app);
        Robolectric.buildActivity(Splash.class).setup();
        idle(7);
        assertNotNull(nextStarted(MainActivity.class));
    }

    @Test
    public void purchasedLaunchRequestsNoAdAndGoesOnAtOnce() {
        // The purchase is recorded through a BillingHelper on a throwaway StartupScreens, before
        // the splash exists, so the splash sees it on creation.
        new BillingHelper(Robolectric.buildActivity(StartupScreens.class).setup().get()).onProductPurchased("remove_ads", null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // One drain of the main looper is enough: no interstitial is ever requested and
        // StartupScreens is already queued, so no waiting on an ad happens.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.interstitialAd);
        assertNotNull(nextStarted(StartupScreens.class));
    }

    @Test
    public void negativeStoredAdCountSkipsTheAdAndCountsUp() {
        // A stored count of -1 takes the no-ad branch, and the splash writes it back one higher,
        // so 0 is read; the default 5 would only show if the key were never written.
        app.getSharedPreferences("AdCounter", 0).edit().putInt("adCount", -1).commit();
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(StartupScreens.class));
        assertEquals(0, app.getSharedPreferences("AdCounter", 0).getInt("adCount", 5));
    }

    @Test
    public void startupScreensCompleteBothChecksThenOpenMain() {
        // With neither check completed, the chat page is the one shown first.
        StartupScreens screens = Robolectric.buildActivity(StartupScreens.class).setup().get();
        assertEquals(View.VISIBLE, screens.findViewById(R.id.page_chat).getVisibility());
        screens.findViewById(R.id.btn_allow).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // Only after btn_next is the chat check recorded and the purchase page shown.
        screens.findViewById(R.id.btn_next).performClick();
        assertTrue(new ChatStartupCheck().isCompleted(app));
        assertEquals(View.VISIBLE, screens.findViewById(R.id.page_purchase).getVisibility());
        // Buying fails with a toast and leaves the marker empty, so it is btn_continue that
        // completes the purchase check, opens MainActivity and finishes the screens.
        screens.findViewById(R.id.btn_buy).performClick();
        assertEquals("Billing is unavailable on this device", ShadowToast.getTextOfLatestToast());
        assertEquals("", purchaseValue());
        screens.findViewById(R.id.btn_continue).performClick();
        assertTrue(new PurchaseStartupCheck().isCompleted(app));
        assertNotNull(nextStarted(MainActivity.class));
        assertTrue(screens.isFinishing());
    }

    @Test
    public void startupScreensOpenOnTheFirstIncompletePageAndOnPageOneFromTheDrawer() {
        // With only the chat check done, the screens open straight on the purchase page and hide
        // the chat page.
        new ChatStartupCheck().setCompleted(app);
        StartupScreens screens = Robolectric.buildActivity(StartupScreens.class).setup().get();
        assertEquals(View.GONE, screens.findViewById(R.id.page_chat).getVisibility());
        assertEquals(View.VISIBLE, screens.findViewById(R.id.page_purchase).getVisibility());
        new PurchaseStartupCheck().setCompleted(app);
        // The From_Main_Activity extra of 1000 forces page one even though both checks are now
        // complete; built without it, the same activity finishes at once and forwards to
        // MainActivity.
        Intent fromMain = new Intent(app, StartupScreens.class).putExtra("From_Main_Activity", 1000);
        screens = Robolectric.buildActivity(StartupScreens.class, fromMain).setup().get();
        assertEquals(View.VISIBLE, screens.findViewById(R.id.page_chat).getVisibility());
        screens = Robolectric.buildActivity(StartupScreens.class).setup().get();
        assertTrue(screens.isFinishing());
        assertNotNull(nextStarted(MainActivity.class));
    }

    @Test
    public void purchaseFromThePopupIsUnavailableAndARecordedOneHidesTheAds() {
        // While nothing is bought, the banner container holds an AdView as its first child.
        MainActivity main = startMain();
        RelativeLayout adView = main.findViewById(R.id.rl_ad_view);
        assertTrue(adView.getChildAt(0) instanceof AdView);
        // The popup's listener is called directly with the purchase item, and the offer dialog's
        // positive button starts the purchase attempt.
        main.findViewById(R.id.rl_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.nav_purchase));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Billing is unavailable on this device", ShadowToast.getTextOfLatestToast());
        assertEquals("", purchaseValue());

        new BillingHelper(main).onProductPurchased("remove_ads", null);
        // The purchase takes one idle step before the marker reads Purchased and the container
        // hides; afterwards AdManager adds nothing to a fresh container, so later screens get no
        // banner either.
        idle(1);
        assertEquals("Purchased", purchaseValue());
        assertEquals(View.GONE, adView.getVisibility());
        RelativeLayout container = new RelativeLayout(main);
        new AdManager(main).loadBanner(container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void everyFourthTabSelectionWrapsTheAdCounter() {
        ViewPager pager = startMain().findViewById(R.id.view_pager);
        SharedPreferences counter = app.getSharedPreferences("ADS_COUNT", 0);
        // Starting MainActivity already leaves ADSCOUNT at 1; alternating pages then gives 2, 3,
        // 0, 1, so the counter wraps every fourth change.
        assertEquals(1, counter.getInt("ADSCOUNT", -1));
        int[] expected = {2, 3, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            // (i + 1) % 2 yields pages 1, 0, 1, 0, so each call really changes the page.
            pager.setCurrentItem((i + 1) % 2);
            assertEquals(expected[i], counter.getInt("ADSCOUNT", -1));
        }
    }

    @Test
    public void appOpenAdCountsAsAvailableForFourHours() {
        AppOpenManager manager = new AppOpenManager((App) app);
        // The loaded ad and its load time are forced by reflection: 3 hours old (3 × 3600000 ms)
        // still counts as available, 5 hours old no longer does.
        ReflectionHelpers.setField(manager, "appOpenAd", new AppOpenAd());
        ReflectionHelpers.setField(manager, "loadTime", System.currentTimeMillis() - 3 * 3600000L);
        assertTrue(manager.isAdAvailable());
        ReflectionHelpers.setField(manager, "loadTime", System.currentTimeMillis() - 5 * 3600000L);
        assertFalse(manager.isAdAvailable());
    }
}
