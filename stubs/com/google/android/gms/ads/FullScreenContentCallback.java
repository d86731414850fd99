/* Stand-in for the ads SDK, which no registry here serves: the members the app calls, under the
 * names the SDK gives them. No ad ever fills, so no listener or callback fires. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
