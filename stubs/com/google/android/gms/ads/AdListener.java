/* Stand-in for the ads SDK, which no registry here serves: the members the app calls, under the
 * names it calls them. No ad ever fills, so no listener or callback fires. */
package com.google.android.gms.ads;

/** a() is called when an ad loads, c() when it closes. */
public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void c() {
    }
}
