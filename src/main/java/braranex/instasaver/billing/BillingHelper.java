/*
 * Wraps a BillingProcessor that uses this object as its handler. purchase starts the flow for the
 * single product. A completed purchase, or a restored history that contains it, stores the flag
 * and broadcasts "braranex.instasaver.purchasing_check". The owning activity must pass
 * onActivityResult to getBillingProcessor, as StartupScreens does, for a purchase to finish.
 */
package braranex.instasaver.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/** The ad-free purchase through the billing library; a purchase is stored under "check_Purchased". */
public class BillingHelper implements BillingProcessor.IBillingHandler {
    private static final String PRODUCT_ID = "remove_ads";
    // The publisher's licence key is not part of the source.
    private static final String LICENSE_KEY = "";
    private final Activity activity;
    private final BillingProcessor billingProcessor;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        billingProcessor = new BillingProcessor(activity, LICENSE_KEY, this);
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /** Starts the purchase flow, or says that billing is unavailable. */
    public void purchase() {
        // Checks both that the device offers the billing service and that this processor has
        // initialized; otherwise it shows a toast and does not start the flow.
        if (!BillingProcessor.isIabServiceAvailable(activity) || !billingProcessor.isInitialized()) {
            Toast.makeText(activity, "Billing is unavailable on this device", Toast.LENGTH_SHORT).show();
            return;
        }
        billingProcessor.purchase(activity, PRODUCT_ID);
    }

    private void savePurchase() {
        // The stored value is the string "Purchased" under the key "Value".
        activity.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE).edit().putString("Value", "Purchased").apply();
        activity.sendBroadcast(new Intent("braranex.instasaver.purchasing_check"));
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        savePurchase();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // A restore counts only if the history includes remove_ads.
        if (billingProcessor.isPurchased(PRODUCT_ID)) {
            savePurchase();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }
}
