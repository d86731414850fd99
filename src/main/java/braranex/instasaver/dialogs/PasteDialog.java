/*
 * Builds a dialog with no title, a link field and two buttons. Paste copies the clipboard's first
 * text item into the field. Download checks the link, then on a new thread fetches the post's JSON
 * and enqueues one DownloadManager request per media item. On start the field is filled only when
 * the clipboard holds a post link, and postCode is the one test of what counts as a post link,
 * both for the clipboard and for Download. Results return to the main thread through a Handler,
 * and the dialog is dismissed only after every item was enqueued.
 */
package braranex.instasaver.dialogs;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.constants.Constants;

/**
 * Takes a post link, reads the post's media from the link's JSON and hands each image or video to
 * the system DownloadManager, into the folders the tabs read.
 */
public class PasteDialog extends Dialog {
    /**
     * Matches the whole URI path: group 1 is the kind (p, reel or tv) and group 2 the code, with
     * one optional trailing slash, so "/p/abc/" gives "abc" while "/p/abc/x" and "/stories/abc/"
     * give no match.
     */
    private static final Pattern POST_PATH = Pattern.compile("^/(p|reel|tv)/([^/]+)/?$");
    private final EditText linkField;

    public PasteDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_paste);
        linkField = findViewById(R.id.et_link);
        findViewById(R.id.btn_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the clipboard has no text item, clipboardText returns null and the field is
                // emptied.
                linkField.setText(clipboardText(getContext()));
            }
        });
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that spaces alone count as an empty field and do not break the path
                // match.
                download(linkField.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike Paste, this fills the field only for a post link, so other clipboard text leaves
        // the field as it was.
        String link = clipboardLink(getContext());
        if (link != null) {
            linkField.setText(link);
        }
    }

    private static String clipboardText(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Returns null for no clip, a clip with no items, or a first item that has no text.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString().trim();
    }

    /** The post link that the clipboard holds, or null. */
    public static String clipboardLink(Context context) {
        String text = clipboardText(context);
        return text != null && postCode(text) != null ? text : null;
    }

    /** The code of a link whose path is /p/CODE, /reel/CODE or /tv/CODE, else null. */
    public static String postCode(String link) {
        // String.valueOf turns a null path into the text "null", which fails the match instead of
        // throwing.
        Matcher matcher = POST_PATH.matcher(String.valueOf(Uri.parse(link).getPath()));
        return matcher.matches() ? matcher.group(2) : null;
    }

    private void download(final String link) {
        // The empty check comes first so the two refusals show different toasts; neither one
        // starts a thread.
        if (link.isEmpty()) {
            toast("Paste a post link first");
            return;
        }
        final String code = postCode(link);
        if (code == null) {
            toast("This is not a post link");
            return;
        }
        String page = link.split("\\?")[0];
        final String jsonUrl = page + (page.endsWith("/") ? "" : "/") + "?__a=1&__d=dis";
        // Bound to the main looper, so the toasts and dismiss run on the UI thread after the
        // network work.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All items are read before any is enqueued, so a read or parse failure
                    // enqueues nothing; a failure during enqueueing leaves the earlier items
                    // queued and still shows the error toast.
                    ArrayList<JSONObject> items = readItems(jsonUrl);
                    for (int i = 0; i < items.size(); i++) {
                        // The loop index becomes the file suffix, so a post's items are named _0,
                        // _1 and so on in edge order.
                        enqueue(items.get(i), code, i);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("Download started");
                            dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Any exception ends here: a network error, an HTTP error status, which makes
                    // getInputStream throw, or a missing JSON key. The dialog stays open so the
                    // link can be corrected.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toast("Could not read this post, check the link and your connection");
                        }
                    });
                }
            }
        }).start();
    }

    /** The post's media: each child of a post with several items, else the post itself. */
    private static ArrayList<JSONObject> readItems(String jsonUrl) throws Exception {
        // The whole body is read into memory in 8 KB chunks before it is parsed.
        HttpURLConnection connection = (HttpURLConnection) new URL(jsonUrl).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Expects graphql.shortcode_media; if either key is missing, a JSONException is thrown and
        // download reports the read error.
        JSONObject media = new JSONObject(out.toString("UTF-8")).getJSONObject("graphql").getJSONObject("shortcode_media");
        ArrayList<JSONObject> items = new ArrayList<>();
        // A carousel lists each item at edge_sidecar_to_children.edges[i].node; otherwise the
        // top-level media object is the only item, so a single post still yields a list of one.
        if (media.has("edge_sidecar_to_children")) {
            JSONArray edges = media.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
            for (int i = 0; i < edges.length(); i++) {
                items.add(edges.getJSONObject(i).getJSONObject("node"));
            }
        } else {
            items.add(media);
        }
        return items;
    }

    private void enqueue(JSONObject item, String code, int index) throws Exception {
        // is_video chooses both the URL key and the target: video_url goes to ISVideos as .mp4,
        // and otherwise display_url goes to ISImages as .jpg, whatever the source format. For
        // example, code abc, index 1, video gives .../Download/InstaSaver/ISVideos/abc_1.mp4.
        boolean video = item.getBoolean("is_video");
        String url = item.getString(video ? "video_url" : "display_url");
        File file = new File(Constants.rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaSaver/"
                + (video ? "ISVideos/" : "ISImages/") + code + "_" + index + (video ? ".mp4" : ".jpg"));
        // The destination is a file URI in the folders AppInitializer creates, and the system
        // notification stays visible after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    private void toast(String message) {
        // Uses the dialog's context; it is called on the main thread, either directly or through
        // the handler.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
