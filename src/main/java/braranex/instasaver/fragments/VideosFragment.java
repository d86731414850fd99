/*
 * Shows the files of the ISVideos download folder in a grid, reusing the images layout, opening
 * the viewer on tap and offering select-all, share and delete through an action mode entered by
 * long press. onCreateView builds the grid and adapter once. refresh then puts a new listing into
 * that adapter when the page becomes visible, when the action mode ends, and after viewer or
 * delete callbacks. Selected indices come from the adapter and are read against videoFiles, so the
 * listing must stay the same between selecting and using the selection.
 */
package braranex.instasaver.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.Activities.ImageViewerActivity;
import braranex.instasaver.adapters.FileGridAdapter;
import braranex.instasaver.constants.Constants;
import braranex.instasaver.interfaces.ResultCallback;
import braranex.instasaver.utils.DialogUtils;
import braranex.instasaver.utils.FileUtils;

public class VideosFragment extends Fragment {
    /**
     * The listing the grid shows; each refresh assigns a new list.
     */
    private ArrayList<File> videoFiles;
    private FileGridAdapter adapter;
    /**
     * Selection indices returned by the adapter; null before any item has been checked.
     */
    private List<Integer> selectedPositions;
    private ActionMode actionMode;

    private void setupGrid(View view, final Context context) {
        videoFiles = FileUtils.getFiles(Constants.rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaSaver/ISVideos/");
        GridView gridView = view.findViewById(R.id.grid_view);
        // The adapter is the same class as on the images page, built here with true as its third
        // argument.
        adapter = new FileGridAdapter(context, videoFiles, true);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap passes the full listing and the index; on return the message is toasted
                // and the folder reloaded.
                ImageViewerActivity.start(context, videoFiles, position, new ResultCallback() {
                    @Override
                    public void onResult(boolean status, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        refresh();
                    }
                });
            }
        });

        // A long press enters a contextual action mode in which taps check items.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            int checkedCount = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
                // The title tracks how many items the adapter now reports as selected, e.g. 4
                // after select-all in a four-file folder.
                selectedPositions = adapter.toggleSelection(position);
                actionMode.setTitle(selectedPositions.size() + "");
                Log.e("Position", "" + position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Kept so that finishActionMode can close this mode.
                VideosFragment.this.actionMode = actionMode;
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_chat, menu);
                checkedCount = 0;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // The menu needs no changes here, so this returns false.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Log.e("Position", "" + menuItem.getTitle());

                switch (menuItem.getItemId()) {

                    case R.id.select_all:
                        // Select-all replaces the selection with the list the adapter returns, and
                        // the title is set to its size.
                        selectedPositions = adapter.selectAll();
                        actionMode.setTitle(selectedPositions.size() + "");
                        break;
                    case R.id.share:
                        shareFiles(context);
                        break;

                    case R.id.delete:
                        showDeleteConfirm(context);
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Every way out of the mode, including back press, reloads the listing.
                refresh();
            }
        });

        DialogUtils.notifyFilesChanged(context);
    }

    private void showDeleteConfirm(final Context context) {
        // Both buttons finish the mode; only DELETE removes files.
        DialogUtils.showDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The selected files are resolved before the mode is finished, because ending
                    // it calls refresh, which assigns a new videoFiles.
                    DialogUtils.deleteFiles(context, getSelectedFiles(), new ResultCallback() {
                        @Override
                        public void onResult(boolean status, String message) {
                            refresh();
                        }
                    });
                }
                finishActionMode();
            }
        });
    }

    private void shareFiles(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : getSelectedFiles()) {
            // Content URIs come from the FileProvider whose authority ends in the fixed suffix; a
            // file outside that provider's configured paths makes getUriForFile throw.
            Uri photoURI = androidx.core.content.FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
            uris.add(photoURI);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, DialogUtils.getShareText());
        shareIntent.setType("*/*");
        // The chooser opens first; closing the mode afterwards reloads the grid.
        context.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
        finishActionMode();
    }

    /**
     * Positions map onto the current videoFiles in selection order.
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (int pos : selectedPositions) {
            files.add(videoFiles.get(pos));
        }
        return files;
    }

    /**
     * Does nothing before the first action mode has been created.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_images, container, false);
        setupGrid(view, getContext());
        return view;
    }

    public void refresh() {
        // The adapter is null until onCreateView, so calls from setUserVisibleHint before then do
        // nothing; getContext returns null once the fragment is detached.
        if (adapter != null) {
            videoFiles = FileUtils.getFiles(Constants.rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaSaver/ISVideos/");
            adapter.setFiles(videoFiles);

            Context context = getContext();
            if (context != null) {
                DialogUtils.notifyFilesChanged(context);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refresh();
        } else {
            finishActionMode();
        }
    }

    /**
     * Returns 0 when the view has not been built yet.
     */
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }
}
