/*
 * Runs PasteDialog and the clipboard watcher against a local HTTP server built from a temporary
 * folder, from whose subfolders the tests expect posts to be served. Each test gets a new server
 * on a free port and stops it afterwards. The tests check the requests left in Robolectric's
 * shadow DownloadManager. Because the dialog reads the post on a background thread, download waits
 * by polling the latest toast while idling the main looper.
 */
package braranex.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.Services.ClipBoardService;
import braranex.instasaver.constants.Constants;
import braranex.instasaver.dialogs.PasteDialog;
import mediaserver.MediaServer;

public class DownloadTest extends AppTestBase {
    @Rule
    public TemporaryFolder posts = new TemporaryFolder();
    private HttpServer server;
    private String site;

    @Before
    public void startMediaServer() throws Exception {
        // Folder abc holds two files, which the first test expects as a two-item post, an image
        // then a video; folder one holds a single image.
        File several = posts.newFolder("abc");
        new File(several, "1.jpg").createNewFile();
        new File(several, "2.mp4").createNewFile();
        new File(posts.newFolder("one"), "photo.png").createNewFile();
        // Port 0 binds any free port, and site is built from the port actually bound.
        server = MediaServer.start(posts.getRoot(), 0);
        site = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopMediaServer() {
        server.stop(0);
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /** Presses Download with that link and waits for the background read to report back. */
    private void download(Dialog dialog, String link) throws InterruptedException {
        String toast = ShadowToast.getTextOfLatestToast();
        ((EditText) dialog.findViewById(R.id.et_link)).setText(link);
        dialog.findViewById(R.id.btn_download).performClick();
        // Compared by reference, so any newly shown toast ends the wait; otherwise it gives up
        // after 100 rounds of 50 ms, about five seconds. Refusals toast at once, so for them the
        // first check already ends the loop.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == toast; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<ShadowDownloadManager.ShadowRequest> requests() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        List<ShadowDownloadManager.ShadowRequest> requests = new ArrayList<>();
        // Scans ids from 0, skipping ids with no request, until as many requests are found as the
        // shadow reports.
        for (long id = 0; requests.size() < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) != null) {
                requests.add(shadowOf(downloads.getRequest(id)));
            }
        }
        return requests;
    }

    @Test
    public void pastedPostLinkDownloadsEachItemIntoItsTab() throws Exception {
        MainActivity main = startMain();
        // The share query must stay in the field but be dropped when the JSON URL is built.
        copy(site + "/p/abc/?igsh=share");
        main.findViewById(R.id.tv_paste).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_link);
        assertEquals(site + "/p/abc/?igsh=share", field.getText().toString());
        // Clearing the field and pressing Paste tests the button separately from the fill on
        // start.
        field.setText("");
        dialog.findViewById(R.id.btn_paste).performClick();
        download(dialog, field.getText().toString());

        List<ShadowDownloadManager.ShadowRequest> requests = requests();
        // One request per item in edge order, with the index as suffix: the image goes to ISImages
        // as .jpg and the video to ISVideos as .mp4.
        assertEquals(2, requests.size());
        assertEquals(site + "/media/abc/1.jpg", requests.get(0).getUri().toString());
        assertEquals(Constants.rootPath + "/Download/InstaSaver/ISImages/abc_0.jpg", requests.get(0).getDestination().getPath());
        assertEquals(site + "/media/abc/2.mp4", requests.get(1).getUri().toString());
        assertEquals(Constants.rootPath + "/Download/InstaSaver/ISVideos/abc_1.mp4", requests.get(1).getDestination().getPath());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copiedPostLinkOpensTheDialogOverOtherAppsWhileTheWatcherRuns() {
        // Overlay drawing is allowed so the watcher can show the dialog over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ClipBoardService> watcher = Robolectric.buildService(ClipBoardService.class).create();
        // Text that is not a post link must open no dialog.
        copy("just some text");
        assertNull(ShadowDialog.getLatestDialog());
        copy(site + "/reel/one/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasteDialog && dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals(site + "/reel/one/", ((EditText) dialog.findViewById(R.id.et_link)).getText().toString());
        dialog.dismiss();
        // After the watcher is destroyed, copying a link must open no second dialog, so only the
        // earlier one was ever shown.
        watcher.destroy();
        copy(site + "/p/abc/");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyAndNonPostLinksAreRefusedAndTheDialogStays() throws Exception {
        PasteDialog dialog = new PasteDialog(startMain());
        dialog.show();
        // Both refusals happen before any thread starts, so no request is made and the dialog
        // stays open.
        download(dialog, "");
        assertEquals("Paste a post link first", ShadowToast.getTextOfLatestToast());
        download(dialog, site + "/stories/abc/");
        assertEquals("This is not a post link", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, requests().size());
    }

    @Test
    public void singleItemPostIsReadFromTheTopLevelAndAnUnknownPostFails() throws Exception {
        PasteDialog dialog = new PasteDialog(startMain());
        dialog.show();
        // A code with no matching folder on the server must fail and leave the dialog open; a link
        // without a trailing slash still matches.
        download(dialog, site + "/p/missing");
        assertEquals("Could not read this post, check the link and your connection", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        download(dialog, site + "/tv/one");
        List<ShadowDownloadManager.ShadowRequest> requests = requests();
        assertEquals(1, requests.size());
        // A single-item post is read from the top level, and the .png source is still saved with a
        // .jpg name, because the extension depends only on is_video.
        assertEquals(site + "/media/one/photo.png", requests.get(0).getUri().toString());
        assertTrue(requests.get(0).getDestination().getPath().endsWith("/ISImages/one_0.jpg"));
    }
}
