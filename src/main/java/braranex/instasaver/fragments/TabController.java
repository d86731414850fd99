/*
 * Keeps two tab labels in step with a ViewPager and counts tab selections in shared preferences to
 * pace interstitial ads. Clicking a label moves the pager and restyles the labels, and a swipe
 * reaches the same selectTab through the page listener. setViewPager must be called before any
 * label is clicked, because the click handler uses the pager field directly.
 */
package braranex.instasaver.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.AdsHelper.AdManager;
import braranex.instasaver.MainActivity;

public class TabController {

    private CardView pasteCard;
    private TextView imagesTab, videosTab;
    private ViewPager viewPager;
    private MainActivity activity;
    private AdManager ads;

    /**
     * Selecting tab 0 at construction also advances the stored ad counter once.
     */
    public TabController(MainActivity activity) {
        this.activity = activity;
        imagesTab = activity.findViewById(R.id.tv_images_frag);
        videosTab = activity.findViewById(R.id.tv_videos_frag);
        pasteCard = activity.findViewById(R.id.cv_paste);

        imagesTab.setOnClickListener(tabClickListener(0));
        videosTab.setOnClickListener(tabClickListener(1));

        // ads init
        ads = new AdManager(activity);

        selectTab(0);
    }

    /**
     * Reads the counter from the ADS_COUNT preferences file; the value is 0 if it has never been
     * written.
     */
    private int getAdsCount(Context context) {
        return getPrefs(context).getInt("ADSCOUNT", 0);
    }

    private Drawable getIconDrawable(Integer drawableRes) {
        return androidx.core.content.ContextCompat.getDrawable(activity, drawableRes);
    }

    /**
     * Position 0 highlights images and 1 highlights videos; any other value leaves the styling as
     * it was but still updates the counter.
     */
    private void selectTab(int position) {
        if (position == 0) {

            imagesTab.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(R.drawable.ic_image_action_selected), null, null, null);
            imagesTab.setBackgroundColor(getColor(R.color.colorPurple));
            imagesTab.setTextColor(getColor(R.color.color_white));

            videosTab.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(R.drawable.ic_video_action), null, null, null);
            videosTab.setBackgroundColor(getColor(R.color.color_white));
            videosTab.setTextColor(getColor(R.color.colorTextUnSelected));
            pasteCard.setVisibility(View.VISIBLE);

        } else if (position == 1) {

            imagesTab.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(R.drawable.ic_image_action), null, null, null);
            imagesTab.setBackgroundColor(getColor(R.color.color_white));
            imagesTab.setTextColor(getColor(R.color.colorTextUnSelected));

            videosTab.setCompoundDrawablesWithIntrinsicBounds(getIconDrawable(R.drawable.ic_video_action_selected), null, null, null);
            videosTab.setBackgroundColor(getColor(R.color.colorPurple));
            videosTab.setTextColor(getColor(R.color.color_white));
            pasteCard.setVisibility(View.VISIBLE);
        }

        // ads update

        int adsCount = getAdsCount(activity);
        // The counter cycles 0,1,2,3. Reading 0 stores 1. Reading 1 shows an interstitial if one
        // is loaded, then stores 2. Reading 2 stores 3. Reading 3 resets to 0 and returns early.
        // An ad is therefore attempted on one call in every four.
        if (adsCount == 1) {
            ads.showInterstitialIfLoaded();
        } else if (adsCount == 3) {
            setAdsCount(activity, 0);
            return;
        }
        setAdsCount(activity, ++adsCount);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences hold the new value at
     * once, so the next read sees it.
     */
    private void setAdsCount(Context context, int count) {
        getPrefs(context).edit().putInt("ADSCOUNT", count).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ADS_COUNT", Context.MODE_PRIVATE);
    }

    private View.OnClickListener tabClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the page actually changes, the pager listener also calls selectTab, so one
                // click can advance the ad counter twice.
                viewPager.setCurrentItem(position);
                selectTab(position);
            }
        };
    }

    private Integer getColor(Integer colorRes) {
        return androidx.core.content.ContextCompat.getColor(activity, colorRes);
    }

    /**
     * Registers the listener that keeps label styling and the counter in step with swipes.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                super.onPageSelected(page);
                selectTab(page);
            }
        });
    }
}
