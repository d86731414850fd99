/*
 * Shows files in a ViewPager whose pages are ImageViews loaded by Glide, starting at the static
 * position. A play button shows only on .mp4 pages and opens VideoPlayerActivity at the current
 * page. Share sends the current file through a FileProvider URI. Delete asks for confirmation,
 * deletes through DialogUtils, passes the outcome to the static callback and closes. Because the
 * inputs are static, start must set them before onCreate runs, and a later start replaces them for
 * any viewer that is already open.
 */
package braranex.instasaver.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.interfaces.ResultCallback;
import braranex.instasaver.utils.DialogUtils;

/**
 * Pages through a tab's files from the tapped one, with share, delete and, on videos, play. Like
 * VideoPlayerActivity it takes the list, position and callback through static fields; the list is
 * also kept in the saved state, while the callback is gone after the process was killed.
 */
public class ImageViewerActivity extends AppCompatActivity {
    /**
     * Shared by every instance and read directly by the adapter and the buttons; onCreate needs
     * position to index into it, so an empty list throws.
     */
    public static ArrayList<File> files;
    /**
     * Not saved in state: after a restore it keeps the static value, which is 0 in a new process.
     */
    public static int position;
    /**
     * Null after the process was recreated, which confirmDelete checks.
     */
    public static ResultCallback callback;
    private ViewPager pager;

    public static void start(Context context, ArrayList<File> files, int position, ResultCallback callback) {
        ImageViewerActivity.files = files;
        ImageViewerActivity.position = position;
        ImageViewerActivity.callback = callback;
        context.startActivity(new Intent(context, ImageViewerActivity.class));
    }

    private static boolean isVideo(File file) {
        // Only the .mp4 extension, in any case, counts as video; every other file is shown as an
        // image.
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved list is used only when the static one is gone; a list still held in memory
        // wins.
        if (savedInstanceState != null && files == null) {
            files = (ArrayList<File>) savedInstanceState.getSerializable("files");
        }
        setContentView(R.layout.activity_image_viewer);
        final View playButton = findViewById(R.id.btn_play);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewerActivity.this);
                Glide.with(ImageViewerActivity.this).load(files.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Keeps the play button in step with the page as the user swipes.
                playButton.setVisibility(isVideo(files.get(page)) ? View.VISIBLE : View.GONE);
            }
        });
        pager.setCurrentItem(position);
        // Set directly because no page change is reported when the start page is already current,
        // as with position 0.
        playButton.setVisibility(isVideo(files.get(position)) ? View.VISIBLE : View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole list and the current page, not just the current file.
                VideoPlayerActivity.start(ImageViewerActivity.this, files, pager.getCurrentItem());
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = files.get(pager.getCurrentItem());
                // The authority must match the FileProvider declared for the app; getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths.
                Uri uri = FileProvider.getUriForFile(ImageViewerActivity.this, getPackageName() + ".my.package.name.provider", file);
                // The MIME type follows isVideo, and the read-permission flag lets the chosen app
                // open the content URI.
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType(isVideo(file) ? "video/*" : "image/*")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .putExtra(Intent.EXTRA_TEXT, DialogUtils.getShareText())
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share file to.."));
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(files.get(pager.getCurrentItem()));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An ArrayList of File is Serializable, so the whole list goes into the bundle.
        outState.putSerializable("files", files);
    }

    private void confirmDelete(final File file) {
        DialogUtils.showDialog(this, "Confirm!", "Are you sure to delete this file?", "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only the positive DELETE button deletes; any other button returns without
                // acting.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // deleteFiles takes a list, so the single file is wrapped in one.
                ArrayList<File> deleted = new ArrayList<>();
                deleted.add(file);
                DialogUtils.deleteFiles(ImageViewerActivity.this, deleted, new ResultCallback() {
                    @Override
                    public void onResult(boolean status, String message) {
                        if (callback != null) {
                            callback.onResult(status, message);
                        }
                        // Finishes whatever the result, so a failed delete also closes the viewer;
                        // the static list itself is not changed here.
                        finish();
                    }
                });
            }
        });
    }
}
