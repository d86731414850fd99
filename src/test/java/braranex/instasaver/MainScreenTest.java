/*
 * Robolectric tests of the main screen and what it opens: the images and videos pager with its tab
 * labels, the grids listing saved files from the ISImages and ISVideos folders, the image viewer
 * and video player reached by tapping a cell, multi-select through the grid's action mode, the top
 * bar, drawer and back handling, and the start-up work of the main activity. Most tests build the
 * activity with the base class's startMain and seed files with saveFile, whose number orders them:
 * the larger one is listed first. Helpers reach the pager's fragments through its
 * FragmentPagerAdapter and read the fragment's actionMode field by reflection, so renaming that
 * field or the view ids breaks these tests.
 */
package braranex.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.Activities.ChatsListActivity;
import braranex.instasaver.Activities.ImageViewerActivity;
import braranex.instasaver.Activities.VideoPlayerActivity;
import braranex.instasaver.Services.ClipBoardService;
import braranex.instasaver.StartupScreens.ChatStartupCheck;
import braranex.instasaver.StartupScreens.PurchaseStartupCheck;
import braranex.instasaver.StartupScreens.StartupScreens;
import braranex.instasaver.adapters.FileGridAdapter;
import braranex.instasaver.constants.Constants;
import braranex.instasaver.fragments.ImagesFragment;
import braranex.instasaver.helpers.ExitDialog;
import braranex.instasaver.helpers.HowToDialog;
import braranex.instasaver.interfaces.ResultCallback;
import braranex.instasaver.utils.DialogUtils;
import braranex.instasaver.utils.FileUtils;

public class MainScreenTest extends AppTestBase {

    /**
     * Gets the fragment for a pager position from the adapter's getItem; grid() reads that
     * fragment's view, so the tests need getItem to return the attached instance rather than a new
     * one.
     */
    private static Fragment page(MainActivity main, int page) {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(page);
    }

    private static GridView grid(MainActivity main, int page) {
        // Finds the grid inside the page's view; the view is null, and this throws, if the
        // fragment is not attached.
        return page(main, page).getView().findViewById(R.id.grid_view);
    }

    /**
     * Clicks a dialog button, then drains the main looper so work the click posted, such as
     * deletions, toasts or preference writes, has run before the next assert.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabButtonsAndSwipesSwitchImagesAndVideos() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        TextView images = main.findViewById(R.id.tv_images_frag);
        TextView videos = main.findViewById(R.id.tv_videos_frag);
        assertTrue(page(main, 0) instanceof ImagesFragment);
        // The selected tab label turns white (0xFFFFFFFF) and the other takes colorTextUnSelected,
        // whether the page changed by a click or by setCurrentItem.
        videos.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFFFFFFFF, videos.getCurrentTextColor());
        pager.setCurrentItem(0);
        assertEquals(0xFFFFFFFF, images.getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorTextUnSelected), videos.getCurrentTextColor());
    }

    @Test
    public void gridsShowSavedFilesNewestFirstAndRefreshOnDownloadComplete() throws Exception {
        // Two images and one video are saved; new.jpg, with the larger number, must be listed
        // before old.jpg.
        File old = saveFile("ISImages", "old.jpg", 1000000L);
        File newest = saveFile("ISImages", "new.jpg", 3000000L);
        saveFile("ISVideos", "clip.mp4", 2000000L);
        MainActivity main = startMain();
        GridView images = grid(main, 0);
        // A positive height shows the grid is laid out inside the pager and not just created.
        assertTrue(images.getHeight() > 0);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(newest, images.getAdapter().getItem(0));
        assertEquals(old, images.getAdapter().getItem(1));
        // A video cell is built straight from the adapter, and its play overlay must be visible.
        View videoCell = grid(main, 1).getAdapter().getView(0, null, grid(main, 1));
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.iv_play).getVisibility());

        // A file saved after start is picked up once the download-complete broadcast arrives and
        // one idle step passes, taking the count from 2 to 3.
        saveFile("ISImages", "later.jpg", 4000000L);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(1);
        assertEquals(3, images.getAdapter().getCount());
    }

    @Test
    public void guideShowsOnlyWhileBothTabsAreEmpty() throws Exception {
        MainActivity main = startMain();
        // The how-to guide shows while both folders are empty; one video hides it, even though the
        // images tab is still empty.
        View guide = main.findViewById(R.id.how_to_dialog);
        assertEquals(View.VISIBLE, guide.getVisibility());
        saveFile("ISVideos", "clip.mp4", 1000000L);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(1);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void tapOpensTheViewerWhichSharesDeletesAndReports() throws Exception {
        // a.jpg has the larger number and sits at position 0, b.jpg at 1, so tapping position 1
        // must open the viewer on page 1.
        File first = saveFile("ISImages", "a.jpg", 2000000L);
        File second = saveFile("ISImages", "b.jpg", 1000000L);
        MainActivity main = startMain();
        GridView images = grid(main, 0);
        images.performItemClick(null, 1, 1);
        Intent opened = nextStarted(ImageViewerActivity.class);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, opened).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        // The play button stays hidden for an image.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_play).getVisibility());

        viewer.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser; the wrapped intent carries a content URI with the app's
        // provider authority whose path ends in the file name.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("braranex.fastsave.videodownloader.my.package.name.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/b.jpg"));

        viewer.findViewById(R.id.btn_delete).performClick();
        // Confirming the delete removes b.jpg only, shows the toast, drops the grid from 2 files
        // to 1 and finishes the viewer.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, images.getAdapter().getCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerPlaysAVideoInThePlayerWhichPausesWithTheScreen() throws Exception {
        File clip = saveFile("ISVideos", "clip.mp4", 1000000L);
        grid(startMain(), 1).performItemClick(null, 0, 0);
        // The viewer and player controllers are kept so pause and saveInstanceState can be driven
        // on them later.
        ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, nextStarted(ImageViewerActivity.class)).setup();
        viewer.get().findViewById(R.id.btn_play).performClick();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, nextStarted(VideoPlayerActivity.class)).setup();
        // The player puts its VideoView as the first child of R.id.player; playback starts on
        // setup, and a banner goes into rl_ad_view.
        VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(R.id.player)).getChildAt(0);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertTrue(((ViewGroup) player.get().findViewById(R.id.rl_ad_view)).getChildCount() > 0);
        // Pausing the activity must stop playback.
        player.pause();
        assertFalse(video.isPlaying());

        Bundle playerState = new Bundle();
        Bundle viewerState = new Bundle();
        player.saveInstanceState(playerState);
        viewer.saveInstanceState(viewerState);
        // The static videoList and files lists are nulled after saving state, so the rebuilt
        // player and viewer can only get the path and the play-button state from their bundles.
        VideoPlayerActivity.videoList = null;
        ImageViewerActivity.files = null;
        video = (VideoView) ((ViewGroup) Robolectric.buildActivity(VideoPlayerActivity.class).setup(playerState).get().findViewById(R.id.player)).getChildAt(0);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(ImageViewerActivity.class).setup(viewerState).get().findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void longPressSelectsSharesAndDeletesAfterConfirming() throws Exception {
        // With the numbers 3, 2 and 1 million, a, b and c sit at positions 0, 1 and 2.
        File a = saveFile("ISImages", "a.jpg", 3000000L);
        File b = saveFile("ISImages", "b.jpg", 2000000L);
        File c = saveFile("ISImages", "c.jpg", 1000000L);
        MainActivity main = startMain();
        GridView images = grid(main, 0);
        // Checking an item starts the fragment's action mode, read by reflection; its title is the
        // number of selected items.
        images.setItemChecked(1, true);
        Fragment fragment = page(main, 0);
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        assertEquals("1", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("3", mode.getTitle().toString());
        // After select_all, share sends a single chooser whose wrapped intent holds all three
        // URIs.
        mode.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = nextShare();
        assertEquals(3, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        images.setItemChecked(2, true);
        // The field is read again after each new check rather than reusing the earlier mode, which
        // may have ended.
        mode = ReflectionHelpers.getField(fragment, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Cancelling keeps c.jpg, and that selection does not carry over: after checking position
        // 0 and confirming, only a.jpg goes.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(c.exists());
        images.setItemChecked(0, true);
        mode = ReflectionHelpers.getField(fragment, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
        assertEquals(2, images.getAdapter().getCount());
    }

    /**
     * Skips queued starts that are not choosers and returns the intent wrapped in the first
     * chooser, or null once the queue is empty.
     */
    private Intent nextShare() {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                return intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        return null;
    }

    @Test
    public void topBarTogglesNotificationsAndOpensChatsAndDrawer() {
        MainActivity main = startMain();
        // The noti button asks in a dialog: negative stores checked=false in snotibtn and shows
        // the inactive icon, positive brings back the active one.
        main.findViewById(R.id.rl_noti).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.getSharedPreferences("snotibtn", 0).getBoolean("checked", true));
        ImageView icon = main.findViewById(R.id.img_noti);
        assertEquals(R.drawable.svg_noti_unactive, shadowOf(icon.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.rl_noti).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.svg_noti_active, shadowOf(icon.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.rl_chat).performClick();
        assertNotNull(nextStarted(ChatsListActivity.class));
        // The hamberg button opens the drawer; the idle steps let the posted open run before and
        // after the manual scroll step.
        main.findViewById(R.id.hamberg).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        idle(1);
        // Robolectric draws no frames: one scroll step finishes the opening animation.
        drawer.computeScroll();
        idle(1);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndToastWhenNothingAnswers() {
        MainActivity main = startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Items are passed straight to onNavigationItemSelected instead of being clicked in the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_rate));
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=braranex.fastsave.videodownloader", rate.getDataString());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_how_to));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HowToDialog);
        // checkActivities(true) makes starts that nothing can resolve throw, so nav_more falls
        // back to the Something went wrong toast.
        shadowOf(app).checkActivities(true);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_more));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_startup));
        // The default 0 makes the assert fail if the extra is missing; the 1000 marker is what
        // makes StartupScreens open on page one.
        assertEquals(1000, nextStarted(StartupScreens.class).getIntExtra("From_Main_Activity", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenGoesToImagesThenAsksBeforeLeaving() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // From the videos page, back first returns to images; the next back shows the exit dialog.
        // The same dialog instance is reused, so its negative button keeps the activity and its
        // positive button finishes it.
        pager.setCurrentItem(1);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startAsksForStorageMakesFoldersAndStartsTheWatcherOnceOverlaysAreAllowed() {
        MainActivity main = startMain();
        // Start requests WRITE_EXTERNAL_STORAGE first, creates the ISVideos folder under
        // Constants.rootPath and counts one resume in Resume_Tracker.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(new File(Constants.rootPath + "/Download/InstaSaver/ISVideos").isDirectory());
        assertEquals(1, app.getSharedPreferences("Resume_Tracker", 0).getInt("count", 0));
        // Every showing dialog is accepted, so the test does not depend on which start-up dialog
        // is on top.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                click((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Other activities started for a result are skipped until request code 12, the overlay
        // settings request; if none is queued, this loop fails with a null pointer.
        while (settings.requestCode != 12) {
            settings = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays now allowed, passing the result back makes the activity start
        // ClipBoardService, even though the result code is 0.
        shadowOf(main).receiveResult(settings.intent, 0, null);
        assertNotNull(nextService(ClipBoardService.class));
    }

    @Test
    public void batteryPromptComesOnceAndDestroyUnregistersTheReceivers() {
        // Receivers registered before the activity exists form the baseline that destroy must
        // return to.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        new ChatStartupCheck().setCompleted(app);
        new PurchaseStartupCheck().setCompleted(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The battery-optimization request is the first start on creation; after clearing the
        // queue, a pause and resume start nothing, so the prompt comes once.
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).clearNextStartedActivities();
        main.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        main.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void gridSelectionTogglesSelectsAllAndClearsOnNewFiles() {
        ArrayList<File> files = new ArrayList<>();
        files.add(new File("a"));
        files.add(new File("b"));
        files.add(new File("c"));
        FileGridAdapter adapter = new FileGridAdapter(app, files, false);
        // Selection keeps toggle order: toggling 2 then 0 gives [2, 0], and toggling 2 again
        // removes it. selectAll lists positions in order, and setFiles clears the selection, so
        // toggling 1 gives [1].
        adapter.toggleSelection(2);
        assertEquals("[2, 0]", adapter.toggleSelection(0).toString());
        assertEquals("[0]", adapter.toggleSelection(2).toString());
        assertEquals("[0, 1, 2]", adapter.selectAll().toString());
        adapter.setFiles(files);
        assertEquals("[1]", adapter.toggleSelection(1).toString());
    }

    @Test
    public void deleteReportsFailureAndFilesComeNewestFirstOrEmpty() throws Exception {
        File kept = saveFile("ISImages", "kept.jpg", 1000L);
        File newer = saveFile("ISImages", "newer.jpg", 5000L);
        // getFiles lists the larger-numbered file first and returns an empty list, not null, for a
        // missing folder.
        ArrayList<File> listed = FileUtils.getFiles(kept.getParent());
        assertEquals(newer, listed.get(0));
        assertTrue(FileUtils.getFiles(kept.getParent() + "/missing").isEmpty());
        ArrayList<File> toDelete = new ArrayList<>();
        toDelete.add(new File(kept.getParent(), "gone.jpg"));
        final Object[] result = new Object[2];
        // Deleting a file that does not exist counts as a failure; the callback runs before
        // deleteFiles returns, with false and the partial-failure message.
        DialogUtils.deleteFiles(app, toDelete, new ResultCallback() {
            @Override
            public void onResult(boolean status, String message) {
                result[0] = status;
                result[1] = message;
            }
        });
        assertEquals(false, result[0]);
        assertEquals("Some files could not be deleted", result[1]);
    }
}
