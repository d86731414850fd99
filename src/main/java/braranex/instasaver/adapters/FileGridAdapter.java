/*
 * Holds the selection as a list of positions, not files, and hands that same list to callers from
 * toggleSelection and selectAll. setFiles clears the selection because the old positions would
 * point at different files. Every change calls notifyDataSetChanged so that getView redraws the
 * selection overlay.
 */
package braranex.instasaver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import braranex.fastsave.videodownloader.R;

/** A thumbnail per saved file, a play mark on videos, and the selection of the multi-select mode. */
public class FileGridAdapter extends BaseAdapter {
    private final Context context;
    private final boolean isVideo;
    private ArrayList<File> files;
    private final List<Integer> selected = new ArrayList<>();

    public FileGridAdapter(Context context, ArrayList<File> files, boolean isVideo) {
        this.context = context;
        this.files = files;
        this.isVideo = isVideo;
    }

    /** Selects the position, or unselects it when it was selected, and returns the selection. */
    public List<Integer> toggleSelection(int position) {
        // remove with an Integer removes by value, where remove with an int would remove by index.
        // It returns false when the position was absent, and then the position is added.
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
        notifyDataSetChanged();
        // The live list is returned, so later toggles also show in the caller's reference.
        return selected;
    }

    public List<Integer> selectAll() {
        selected.clear();
        for (int i = 0; i < files.size(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
        return selected;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        }
        Glide.with(context).load(files.get(position)).into((ImageView) view.findViewById(R.id.iv_thumb));
        // The play mark follows the adapter's flag rather than the file, so every cell of a video
        // grid shows it.
        view.findViewById(R.id.iv_play).setVisibility(isVideo ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.v_selected).setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
        return view;
    }
}
