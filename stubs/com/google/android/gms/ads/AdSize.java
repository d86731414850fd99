/* Stand-in for the ads SDK, which no registry here serves: the members the app calls, under the
 * names the SDK gives them. No ad ever fills, so no listener or callback fires. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The anchored adaptive banner size for a width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
