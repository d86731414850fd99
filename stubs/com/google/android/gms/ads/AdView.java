/* Stand-in for the ads SDK, which no registry here serves: the members the app calls, under the
 * names the SDK gives them. No ad ever fills, so no listener or callback fires. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A blank view in its container: a banner that never fills takes no height. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
