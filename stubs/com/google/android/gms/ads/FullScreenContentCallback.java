/* Stand-in for the ads SDK, which no registry here serves: the members the app calls, under the
 * names it calls them. No ad ever fills, so no listener or callback fires. */
package com.google.android.gms.ads;

/** a() is called when the ad shows, b() when it is dismissed. */
public abstract class FullScreenContentCallback {
    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
