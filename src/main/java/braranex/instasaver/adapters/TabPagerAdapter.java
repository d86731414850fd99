/*
 * Returns the two fragments it was given instead of creating them. FragmentPagerAdapter calls
 * getItem only when a page's fragment is not already held by the FragmentManager.
 */
package braranex.instasaver.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import braranex.instasaver.MainActivity;
import braranex.instasaver.fragments.ImagesFragment;
import braranex.instasaver.fragments.VideosFragment;

/** Images on page 0, videos on page 1; the pages hear setUserVisibleHint as they are shown. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final ImagesFragment imagesFragment;
    private final VideosFragment videosFragment;

    public TabPagerAdapter(MainActivity activity, FragmentManager fragmentManager, ImagesFragment imagesFragment, VideosFragment videosFragment) {
        super(fragmentManager);
        this.imagesFragment = imagesFragment;
        this.videosFragment = videosFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? imagesFragment : videosFragment;
    }

    @Override
    public int getCount() {
        // Fixed at two; getItem returns the videos fragment for any position other than 0.
        return 2;
    }
}
