/*
 * Lists the files of the ISImages download folder in a grid, opening a viewer on tap and offering
 * select-all, share and delete through a contextual action mode entered by long press.
 * onCreateView builds the grid and adapter once. After that, refresh loads a new listing into the
 * same adapter when the page becomes visible, when an action mode ends, or when the viewer or a
 * delete reports back. The imageFiles list and the selectedPositions returned by the adapter are
 * shared state: positions are indices into imageFiles, so both must describe the same listing when
 * getSelectedFiles runs.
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

public class ImagesFragment extends Fragment {
    /**
     * Current folder listing, also handed to the adapter and the viewer; each refresh assigns a
     * new list rather than changing this one.
     */
    private ArrayList<File> imageFiles;
    private FileGridAdapter adapter;
    /**
     * Indices into imageFiles, as returned by the adapter on the last toggle or select-all; null
     * until the first selection in this fragment.
     */
    private List<Integer> selectedPositions;
    private ActionMode actionMode;

    /**
     * Called once from onCreateView with getContext(), so the context is the host at creation
     * time.
     */
    private void setupGrid(View view, final Context context) {
        imageFiles = FileUtils.getFiles(Constants.rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaSaver/ISImages/");
        GridView gridView = view.findViewById(R.id.grid_view);
        adapter = new FileGridAdapter(context, imageFiles, false);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The viewer gets the whole list plus the tapped index; its callback toasts the
                // returned message and reloads the folder so any change made there shows in the
                // grid.
                ImageViewerActivity.start(context, imageFiles, position, new ResultCallback() {
                    @Override
                    public void onResult(boolean status, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        refresh();
                    }
                });
            }
        });

        // Modal multiple choice starts an action mode on long press and then sends every check
        // change to the listener below.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            int checkedCount = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
                // The adapter keeps the selection itself and the title shows its size, so checking
                // three items and unchecking one shows 2.
                selectedPositions = adapter.toggleSelection(position);
                actionMode.setTitle("" + selectedPositions.size());
                Log.e("Position", "" + position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Stored so that share, delete and leaving the page can end this mode later.
                ImagesFragment.this.actionMode = actionMode;
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_chat, menu);
                checkedCount = 0;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework that the menu inflated in onCreateActionMode
                // needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Log.e("Position", "" + menuItem.getTitle());

                switch (menuItem.getItemId()) {

                    case R.id.select_all:
                        selectedPositions = adapter.selectAll();
                        actionMode.setTitle("" + selectedPositions.size());
                        break;
                    case R.id.share:
                        shareFiles(context);
                        break;

                    case R.id.delete:
                        showDeleteConfirm(context);
                        break;
                }
                // True marks every item as handled, including ids not matched above.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Runs whenever the mode ends, whether by back press, by finishActionMode after
                // share or delete, or by leaving the page, so each exit reloads the folder.
                refresh();
            }
        });

        DialogUtils.notifyFilesChanged(context);
    }

    private void showDeleteConfirm(final Context context) {
        // The listener runs for either button; only the positive one deletes, but both end the
        // action mode.
        DialogUtils.showDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // getSelectedFiles is evaluated here, before finishActionMode triggers a
                    // refresh that assigns a new imageFiles, so the captured files are the ones
                    // the user checked.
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
            // Each file becomes a content URI under a FileProvider authority built from the
            // package name; getUriForFile throws IllegalArgumentException if no provider with that
            // authority covers the file.
            Uri photoURI = androidx.core.content.FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
            uris.add(photoURI);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, DialogUtils.getShareText());
        // A wildcard type lets one send carry any mix of files.
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share files to.."));
        finishActionMode();
    }

    /**
     * Maps each selected index to its File in the current listing, in the order the adapter
     * returned the indices.
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (int pos : selectedPositions) {
            files.add(imageFiles.get(pos));
        }
        return files;
    }

    /**
     * Null-checked because no mode exists until the first long press.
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

    /**
     * Skipped until onCreateView has built the adapter, since the pager may call
     * setUserVisibleHint before the view exists; the context check covers a fragment that is
     * already detached.
     */
    public void refresh() {
        if (adapter != null) {
            imageFiles = FileUtils.getFiles(Constants.rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaSaver/ISImages/");
            adapter.setFiles(imageFiles);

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
     * Returns 0 before the view has been created.
     */
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }
}
